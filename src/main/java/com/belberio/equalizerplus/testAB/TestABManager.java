/*
 * Lazily created singleton that owns the list of A/B tests, which init fills with one
 * TestABCohorte. Its constructor registers the tests first. Then, if a SerializationManager
 * instance exists, it loads the stored JSON under its own id, restores each test from the entry
 * keyed by that test's id and registers itself for later saves. serialize writes back a JSON
 * object of the same shape, keyed by test id, and recordEventPurchase maps purchased product ids
 * to cohort event names.
 */
package com.belberio.equalizerplus.testAB;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing the AB Tests.
 */
public class TestABManager implements ISerializable {

    //
    // CONSTANTS
    //

    /** Application TAG for {@link LogUtils}. */
    private static final String TAG = "TestABManager";

    //
    // MEMBERS
    //

    /** Singleton of {@link TestABManager}. */
    private static TestABManager instance = null;

    /** List of the {@link TestAB} managed. */
    private ArrayList<TestAB> listTestsAB = null;

    //
    // CONSTRUCT
    //

    /**
     * Private Constructor.
     */
    private TestABManager() {
        // init members
        listTestsAB = new ArrayList<TestAB>();

        // init $TEST
        init();

        // init $SERIALIZATION
        if(SerializationManager.hasInstance()) {
            // load
            final JSONObject jsonLoad = SerializationManager.getInstance().load(SERIALIZATION_ID);
            // unserialize
            unserialize(jsonLoad);
            // register
            SerializationManager.getInstance().register(this);
        }
    }

    //
    // SINGLETON
    //

    /**
     * Returns the instance of {@link TestABManager}.
     * @return The instance.
     */
    public static TestABManager getInstance() {
        // Creation is lazy, so the first call also pays for loading the stored state.
        if(instance == null) {
            instance = new TestABManager();
        }
        return instance;
    }

    /**
     * Release the instance of {@link TestABManager}.
     */
    public void release() {
        // Only the static reference is cleared; the next getInstance builds a new manager, which
        // loads stored state and registers again.
        instance = null;
    }

    //
    // INIT
    //

    /**
     * Init the {@link TestABManager}.
     */
    private void init() {
        // add new AB tests
        TestAB test = new TestABCohorte();
        registerTestAB(test);
    }

    /**
     * Register a {@link TestAB}.
     * @param test The {@link TestAB} to register.
     */
    private void registerTestAB(final TestAB test) {
        // A test already in the list, as judged by ArrayList.contains, is not added a second time.
        if(!listTestsAB.contains(test)) {
            listTestsAB.add(test);
        }
    }

    private void initTestABClient(final TestAB test) {
    }

    //
    // INTERACT
    //

    public TestAB getTestAB(final String id) {
        TestAB result = null;
        for(TestAB test : listTestsAB) {
            // Returns the first test whose id equals the argument, or null when none matches, e.g.
            // getTestAB("Cohorte") yields the TestABCohorte.
            if(test.getId().equals(id)) {
                result = test;
                break;
            }
        }
        return result;
    }

    public  void recordEventPurchase(String identifier) {
        // A null identifier records nothing; any id not listed here falls through to the
        // other-product event.
        if(identifier != null) {
            if(identifier.equals(ApplicationConfig.idProductPack)){
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_WITHOUT_PROMO);
            } else if(identifier.equals(ApplicationConfig.idProductPackDiscount30)){
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_30);
            } else if(identifier.equals(ApplicationConfig.idProductPackDiscount50)){
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_50);
            } else if(identifier.equals(ApplicationConfig.idProductPackDiscount80)){
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_FULL_PACK_PURCHASED_PROMO_80);
            } else if(identifier.equals(ApplicationConfig.idProductVisualizer)){
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_VISUALIZER_PURCHASED);
            } else {
                recordEvent(TestAB.TEST_AB_COHORTE_EVENT_PRODUCT_OTHER_PURCHASED);
            }
        }
    }

    public void recordEvent(String event) {
    }

    public void submitEvents() {
        LogUtils.logInfo(TAG, "submitEvents");
    }

    //
    // SERIALIZABLE
    //

    /** Identifier for Serialization */
    private static final String SERIALIZATION_ID = TAG;

    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    public JSONObject serialize() {
        submitEvents();
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            for(TestAB test : listTestsAB) {
                JSONObject objTest = test.serialize();
                if(objTest != null) {
                    // Tests whose serialize returns null are left out; when all succeed the result
                    // looks like {"Cohorte": {"cohorteId": 0, ...}}.
                    obj.put(test.getId(), objTest);
                }
            }
        } catch (JSONException e) {
            obj = null;
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }
        return obj;
    }

    public void unserialize(JSONObject json) {
        // A null input, as when nothing was stored, is only logged; the initCallback loop below
        // still runs for every test.
        if(json == null) {
            LogUtils.logError(TAG, "unserialize fail");
        } else {
            // The loop sits inside a single try, so a JSONException on one test's entry stops
            // restoring the tests after it.
            try {
                for(TestAB test : listTestsAB) {
                    String id = test.getId();
                    if(json.has(id)) {
                        JSONObject jsonTest = json.getJSONObject(id);
                        test.unserialize(jsonTest);
                    }
                }
            } catch (JSONException e) {
                LogUtils.logError(TAG, e.getLocalizedMessage());
            }
        }
        for(TestAB test : listTestsAB) {
            test.initCallback();
            initTestABClient(test);
        }
    }

}
