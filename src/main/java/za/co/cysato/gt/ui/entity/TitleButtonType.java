/*
 * Names eight kinds of title button; the constants carry no data.
 */
package za.co.cysato.gt.ui.entity;

public enum TitleButtonType {
	FLIP,
	ADD,
	BACK,
	MAP,
	CALCULATE,
	COMMUNITY_TOPIC,
	COMMUNITY_TOPIC_CONTENT,
	ROUTE_PLAN_ADD
}
