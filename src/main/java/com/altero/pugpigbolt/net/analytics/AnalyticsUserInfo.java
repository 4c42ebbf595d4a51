package com.altero.pugpigbolt.net.analytics;

import java.util.List;
import java.util.Map;

public interface AnalyticsUserInfo {

	void setUserInfo(Map<String, String> parameters, Map<String, List<String>> multiValues);
}
