package org.pelrerio.gnuplot;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the demo programs, which are JUnit tests too: every command they send must be accepted.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ Test1.class, Test2.class, Test3.class, Test4.class })
public class DemosTest {
}
