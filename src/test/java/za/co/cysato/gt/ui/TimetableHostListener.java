package za.co.cysato.gt.ui;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.TimetableHost;

/**
 * Starts the timetable host stand-in for the whole test run (surefire's listener) and points
 * DownloadUtil at it, so every start of MainActivity fetches from this machine.
 */
public class TimetableHostListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Started once for the whole run and not stopped here. The property stays set for every
        // test class in the JVM.
        System.setProperty("gtbuddy.timetable.baseUrl", TimetableHost.start().baseUrl());
    }
}
