// Stand-in for the AMap search SDK's SuggestionCity (com.amap.api.services.core).
package com.amap.api.services.core;

public class SuggestionCity {
}
