/*
 * Turns a cohort XML resource into CohorteCategorie objects using a pull parser. Three nested
 * readers share one parser position: parseCategories walks the document and hands off to
 * parseActions at each categorie start tag, and parseActions hands off to parseAction at each
 * action start tag. Each reader keeps its own depth, adding one for each start tag and subtracting
 * one for each end tag. A reader stops once an end tag takes its depth below zero, meaning it has
 * consumed the end tag of the element the parser was on when it was called. A parse or IO error
 * makes the catching reader return null instead of a partial result.
 */
package com.belberio.equalizerplus.cohorte.xml;

import android.content.res.XmlResourceParser;

import com.belberio.equalizerplus.cohorte.data.CohorteAction;
import com.belberio.equalizerplus.cohorte.data.CohorteCategorie;
import com.belberio.equalizerplus.cohorte.data.CohorteSplash;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {

    public static ArrayList<CohorteCategorie> parseCategories(XmlResourceParser xpp) {
        ArrayList<CohorteCategorie> categories = new ArrayList<CohorteCategorie>();
        // The depth starts at 0, so this loop reads to the end of the document unless an end tag
        // closes the element the parser was in when the method was called.
        int depth = 0;
        int eventType = 0;

        try {
            while (depth >= 0) {
                eventType = xpp.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.END_TAG) {
                    depth--;
                    continue;
                } else if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                depth++;

                if (xpp.getName().equals("categorie")) {
                    CohorteCategorie categorie = new CohorteCategorie();
                    // getIdAttribute reads the attribute named id on the categorie tag.
                    String id = xpp.getIdAttribute();
                    categorie.setId(id);
                    // From here parseActions moves the shared parser forward through this
                    // category's children.
                    ArrayList<CohorteAction> actions = parseActions(xpp);
                    categorie.setActions(actions);
                    categories.add(categorie);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            categories = null;
        } catch (IOException e) {
            e.printStackTrace();
            categories = null;
        }

        return categories;
    }

    // Reads actions until the end tag of the enclosing element
    public static ArrayList<CohorteAction> parseActions(XmlResourceParser xpp) {
        ArrayList<CohorteAction> actions = new ArrayList<CohorteAction>();
        int depth = 0;
        int eventType = 0;

        try {
            // This loop is entered just after a categorie start tag, so depth 0 means inside the
            // category. The category's own end tag brings depth to -1 and ends the loop.
            while (depth >= 0) {
                eventType = xpp.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.END_TAG) {
                    depth--;
                    continue;
                } else if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                depth++;

                if (xpp.getName().equals("action")) {
                    CohorteAction action = parseAction(xpp);
                    if (action != null) {
                        actions.add(action);
                    }
                    // parseAction has consumed the action's end tag
                    depth--;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            actions = null;
        } catch (IOException e) {
            e.printStackTrace();
            actions = null;
        }
        return actions;
    }

    /**
     * Called with the parser on an action start tag. It reads the action's id attribute, then
     * reads child elements until the action's end tag.
     */
    public static CohorteAction parseAction(XmlResourceParser xpp) {
        CohorteAction cohorteAction = new CohorteAction();
        int depth = 0;
        int eventType = 0;
        try {
            String id = xpp.getIdAttribute();
            cohorteAction.setId(id);
            ArrayList<CohorteSplash> splashes = new ArrayList<CohorteSplash>();
            CohorteSplash splash;
            // Uses the same depth scheme: each child's end tag returns depth to 0, and the
            // action's end tag takes it to -1.
            while (depth >= 0) {
                eventType = xpp.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.END_TAG) {
                    depth--;
                    continue;
                } else if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                depth++;
                if( xpp.getName().equals("countid") ) {
                    // Each value element is read by stepping once to its text event. The loop then
                    // sees the element's end tag and lowers depth again. An element holding nested
                    // markup instead of text would not yield its text here.
                    xpp.next();
                    String countId = xpp.getText();
                    cohorteAction.setCountId(countId);
                } else if( xpp.getName().equals("countmax") ) {
                    xpp.next();
                    int countMax = Integer.valueOf(xpp.getText());
                    cohorteAction.setCountMax(countMax);
                } else if( xpp.getName().equals("needtobenotified") ) {
                    xpp.next();
                    boolean needToBeNotified = Boolean.valueOf(xpp.getText());
                    cohorteAction.setNeedToBeNotified(needToBeNotified);
                } else if( xpp.getName().equals("redirectioninterne") ) {
                    xpp.next();
                    String redirectionInterne = xpp.getText();
                    cohorteAction.setRedirectionInterne(redirectionInterne);
                } else if( xpp.getName().equals("notificationid") ) {
                    xpp.next();
                    String notificationId = xpp.getText();
                    cohorteAction.setNotificationId(notificationId);
                } else if( xpp.getName().equals("splashid") ) {
                    // The attribute must be read before next(), while the parser is still on the
                    // start tag; after next() the parser is on the text. For example, <splashid
                    // id="x">3</splashid> gives CohorteSplash("x", 3).
                    String splashId    = xpp.getIdAttribute();
                    xpp.next();
                    int weight = Integer.valueOf(xpp.getText());
                    splash = new CohorteSplash(splashId,weight);
                    splashes.add(splash);
                }
            }
            // Splashes are attached only when the loop ends normally. On an exception the whole
            // action becomes null, and parseActions leaves it out of the list.
            cohorteAction.setSplashes(splashes);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            cohorteAction = null;
        } catch (IOException e) {
            e.printStackTrace();
            cohorteAction = null;
        }
        return cohorteAction;
    }
}
