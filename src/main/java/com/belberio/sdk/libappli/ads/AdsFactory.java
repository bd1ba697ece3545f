/*
 * Builds an Ad from a server reply. The "type" entry picks a class from the ad class array in the
 * app config. That class's constructor taking a Map is then invoked reflectively with the same
 * map.
 */
package com.belberio.sdk.libappli.ads;

import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.utils.config.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class AdsFactory {

    private static final String KEY_TYPE = "type";

    public static Ad createAd(Map<String, Object> adData) {
        IAppConfig appConfig = (IAppConfig) Config.getInstance().getConfig(IAppConfig.CONFIG_KEY);
        Class<? extends Ad>[] classNames = appConfig.getAdsClasses();
        Ad ad = null;

        // type is one-based: with three classes, type 1 gives index 0 and type 3 gives index 2,
        // while 0 or 4 return null. A missing "type" entry throws NullPointerException on
        // unboxing.
        int type = ((Integer) adData.get(KEY_TYPE)).intValue();
        type--;
        if (type < 0 || type >= classNames.length) {
            return null;
        }

        // Any reflection failure is printed and null is returned, so callers get null here just as
        // for an out-of-range type.
        try {
            Class<? extends Ad> adClass = classNames[type];
            Constructor<? extends Ad> constructor = adClass.getDeclaredConstructor(Map.class);
            ad = constructor.newInstance(adData);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ad;
    }
}
