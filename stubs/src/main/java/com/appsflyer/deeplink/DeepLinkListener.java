// Stand-in for the outside AppsFlyer attribution library (com.appsflyer): the deep-link listener (the stand-in never calls it).
package com.appsflyer.deeplink;

public interface DeepLinkListener {

    void onDeepLinking(DeepLinkResult deepLinkResult);
}
