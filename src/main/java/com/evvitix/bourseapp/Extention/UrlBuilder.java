/*
 * Builds endpoint URLs for one server base. Every getter returns baseUrl + UiHelper.appPath + a
 * fixed path + "?key=" + querySuffix. Callers such as activity_learn_list then append
 * "&action=..." themselves. querySuffix is fixed when the builder is created, while apiKey is a
 * shared static that RequestSigner reads.
 */
package com.evvitix.bourseapp.Extention;

public class UrlBuilder {

    /**
     * appPath begins with "/", so a baseUrl ending in "/" would produce a double slash.
     */
    String baseUrl;
    public static String apiKey = "YOUR_API_KEY";
    /**
     * The field initializer runs during construction, so it captures UserSession.keyPrefix +
     * keySuffix at that moment. A builder created before those values change keeps the old ones.
     */
    String querySuffix = UserSession.keyPrefix + UserSession.keySuffix;


    public UrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * With baseUrl B, this returns B/app/chart/chart-sahm?key= followed by querySuffix. The other
     * getters differ only in the path segment.
     */
    public String getChartSahmUrl(){
        return baseUrl + UiHelper.appPath + "chart/chart-sahm" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getChartShakhesUrl(){
         return baseUrl + UiHelper.appPath + "chart/chart-shakhes" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getCodalUrl(){
         return baseUrl + UiHelper.appPath + "codal" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getFavesUrl(){
         return baseUrl + UiHelper.appPath + "faves" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    /**
     * Some paths repeat their folder name, as with "filter/filter", and others are a single
     * segment, as with "codal".
     */
    public String getFilterUrl(){
         return baseUrl + UiHelper.appPath + "filter/filter" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getHashnamadUrl(){
         return baseUrl + UiHelper.appPath + "hashnamad" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getHashtagUrl(){
         return baseUrl + UiHelper.appPath + "hashtag" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getHistoryUrl(){
         return baseUrl + UiHelper.appPath + "history/history" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getIndicatorUrl(){
         return baseUrl + UiHelper.appPath + "indicator" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getMarketUrl(){
         return baseUrl + UiHelper.appPath + "market" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getMessangerUrl(){
         return baseUrl + UiHelper.appPath + "messanger/messanger" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getNamadUrl(){
        return baseUrl + UiHelper.appPath + "namad" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getNewsUrl(){
        return baseUrl + UiHelper.appPath + "news" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getOtherUrl(){
        return baseUrl + UiHelper.appPath + "other" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    /**
     * This getter and getKharidForushUrl share the pardazesh folder and differ in the last
     * segment.
     */
    public String getPardazeshUrl(){
        return baseUrl + UiHelper.appPath + "pardazesh/pardazesh" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getKharidForushUrl(){
        return baseUrl + UiHelper.appPath + "pardazesh/kharid-forush" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getSahmnegarUrl(){
        return baseUrl + UiHelper.appPath + "sahmnegar/sahmnegar" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getSignalUrl(){
        return  baseUrl + UiHelper.appPath + "signal" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getTiketUrl(){
        return  baseUrl + UiHelper.appPath + "tiket" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }

    public String getUsersUrl(){
        return  baseUrl + UiHelper.appPath + "users" + UiHelper.querySeparator + UiHelper.keyParam + querySuffix;
    }
}
