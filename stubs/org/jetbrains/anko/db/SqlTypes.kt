// Stand-in for Anko SQLite's column types (org.jetbrains.anko.db), which no registry serves:
// the TEXT type, the PRIMARY KEY modifier and `type + modifier`, as the app's tables use them.
package org.jetbrains.anko.db

interface SqlTypeModifier {
    val modifier: String
}

interface SqlType {
    val name: String

    operator fun plus(m: SqlTypeModifier): SqlType = SqlTypeImpl("$name ${m.modifier}")
}

private class SqlTypeImpl(override val name: String) : SqlType

private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val TEXT: SqlType = SqlTypeImpl("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")
