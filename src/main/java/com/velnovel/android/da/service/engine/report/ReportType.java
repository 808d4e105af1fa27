package com.velnovel.android.da.service.engine.report;

public enum ReportType {
	CheckIn, DataReport
}
