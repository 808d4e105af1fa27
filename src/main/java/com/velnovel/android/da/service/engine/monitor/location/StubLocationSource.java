package com.velnovel.android.da.service.engine.monitor.location;

/**
 * A location source that adds nothing to the base source; it has no last known
 * location.
 */

public final class StubLocationSource extends LocationSource {}
