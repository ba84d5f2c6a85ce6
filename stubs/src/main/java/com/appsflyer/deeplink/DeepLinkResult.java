// Stand-in for the outside AppsFlyer attribution library (com.appsflyer): the result of a deep-link lookup (never produced by the stand-in).
package com.appsflyer.deeplink;

public class DeepLinkResult {
}
