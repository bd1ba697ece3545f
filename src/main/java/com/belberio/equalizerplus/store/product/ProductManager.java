/*
 * Keeps one shared list of products, built by ProductFactory, and tracks which are unlocked and
 * how each was acquired. init must run first: it stores the context, builds the list, restores
 * saved state through unserialize and then registers with SerializationManager. Unlocking a
 * product or the pack marks products unlocked, asks SerializationManager to save, and pushes
 * channel tags to ParseInstallationManager. Reward points from RewardedActionManager are compared
 * with ApplicationConfig thresholds to decide free effects. Each saved entry carries a CryptoUtils
 * hash over the save time and the product, and a loaded entry unlocks its product only when the
 * recomputed hash matches.
 */
package com.belberio.equalizerplus.store.product;

import android.content.Context;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManager implements ISerializable {

    /**
     * Keys of the saved JSON: a root with timeSave and a products array whose entries hold id, an
     * optional acquiredKind and hash.
     */
    private static final String JSON_PRODUCTS = "products";
    private static final String JSON_ID = "id";
    private static final String JSON_ACQUIRED_KIND = "acquiredKind";
    private static final String JSON_HASH = "hash";
    private static final String JSON_TIME_SAVE = "timeSave";

    /**
     * Key under which SerializationManager loads and saves this object; getSerializationId returns
     * it too.
     */
    public static final String SERIALIZATION_ID = "ProductManager";

    /**
     * Stays null until init; hash generation and channel updates both receive it.
     */
    private Context context = null;

    /**
     * Created lazily by getInstance; release sets it back to null so the next getInstance builds a
     * fresh, uninitialised manager.
     */
    private static ProductManager instance = null;

    private List<Product> products = null;

    //ctor
    //-------------------------------------------

    public static ProductManager getInstance(){
        if(instance == null){
            instance = new ProductManager();
        }
        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    /**
     * Starts with an empty list, so lookups before init return null and counts return zero.
     */
    private ProductManager(){
        products = new ArrayList<Product>();
    }

    /**
     * Order matters: products must be built before unserialize, because each saved id is looked up
     * in that list, and registration comes only after the saved state is applied.
     */
    public void init(Context context){
        this.context = context;

        //setup products
        products = ProductFactory.generate(context);

        //unserialize
        JSONObject serializedObject = SerializationManager.getInstance().load(SERIALIZATION_ID);
        this.unserialize(serializedObject);


        //register
        SerializationManager.getInstance().register(this);
    }

    /**
     * Only drops the static reference; it neither unregisters from SerializationManager nor clears
     * products, so references already handed out keep working.
     */
    public void release(){
        instance = null;
    }

    //Product
    //--------------------------------------------------

    public boolean hasProduct(String idProduct) {
        return (getProductById(idProduct) != null);
    }

    public boolean isProductUnlocked(String idProduct) {

        Product product = getProductById(idProduct);
        return ( product != null ) ? product.isUnlocked() : false;
    }

    /**
     * Linear search returning the first product whose hasPrice accepts the id, so a purchase id
     * such as a discounted variant resolves to its product; null when nothing matches or the list
     * is null.
     */
    public Product getProductById(String idProduct) {

        if(products != null){
            for( Iterator<Product> iter = products.iterator() ; iter.hasNext(); ){
                Product currProduct = iter.next();
                if(currProduct.hasPrice(idProduct)){
                    return currProduct;
                }
            }
        }
        return null;
    }

    /**
     * Maps any id accepted by getProductById to that product's real id, or null when no product
     * matches.
     */
    public String getRealId(String idProduct){
        String result = null;
        Product product = getProductById(idProduct);
        if(product != null){
            result = product.getRealId();
        }

        return result;
    }

    public List<Product> getProducts(){
        return products;
    }

    /**
     * Counts only effects acquired as "unlocked", so bought ones use no reward slot. With points
     * at or above REWARD_STEP2 and one such effect the result is true; with two it is false.
     */
    public boolean hasFreeEffect(RewardedActionManager rewardedActionManager){
        int nbPoints = rewardedActionManager.getPoints();
        int nbUnLockedEffects = getNbUnlockedEffects();

        return (nbPoints >= ApplicationConfig.REWARD_STEP1 && nbUnLockedEffects == 0) ||
                (nbPoints >= ApplicationConfig.REWARD_STEP2 && nbUnLockedEffects <= 1);
    }

    /**
     * True when points reach REWARD_STEP_FINAL and at least one product is still locked.
     */
    public boolean hasFreePack(RewardedActionManager rewardedActionManager){
        int nbPoints = rewardedActionManager.getPoints();
        return (nbPoints >= ApplicationConfig.REWARD_STEP_FINAL && !hasAllEffects() );
    }

    /**
     * Thresholds are tested from the highest down, so the first one the points reach gives the
     * level; 0 when none is reached.
     */
    public int getFreeEffectLevel(RewardedActionManager rewardedActionManager){
        int nbPoints = rewardedActionManager.getPoints();

        if (nbPoints >= ApplicationConfig.REWARD_STEP_FINAL){
            return 3;
        }else if (nbPoints >= ApplicationConfig.REWARD_STEP2 ){
            return 2;
        }else if (nbPoints >= ApplicationConfig.REWARD_STEP1 ){
            return 1;
        }

        return 0;
    }

    /**
     * Counts unlocked products of any acquired kind; an empty list gives true, since 0 equals a
     * size of 0.
     */
    public boolean hasAllEffects(){
        int nbUnlockedProducts = 0;

        for (Product product : products){
            if (product.isUnlocked()){
                nbUnlockedProducts++;
            }
        }

        return (nbUnlockedProducts == products.size());
    }

    /**
     * A product counts only when unlocked and its acquired kind equals "unlocked"; bought products
     * and those with no kind are left out.
     */
    public int getNbUnlockedEffects(){
        int nbUnlockedProducts = 0;

        for (Product product : products){
            String acquiredKind = product.getAcquiredKind();
            if (product.isUnlocked() && (acquiredKind != null) && acquiredKind.equals("unlocked")){
                nbUnlockedProducts++;
            }
        }
        return nbUnlockedProducts;
    }

    /**
     * A null id returns at once, and an id no product accepts is silently ignored.
     */
    public void unlockProduct(String idProductPurchase, String acquiredKind) {

        if (idProductPurchase == null){return;}

        Product product = getProductById(idProductPurchase);

        if (product != null){
            unlockProduct(product, idProductPurchase, acquiredKind);
        }
    }

    /**
     * For the pack product, every still-locked product is unlocked; otherwise only this one. Then
     * state is saved and channels updated with the exact purchase id, so a discounted id still
     * yields its specific tags.
     */
    public void unlockProduct(Product product, String idProductPurchase, String acquiredKind) {

        if (product.getId().equals(ApplicationConfig.idProductPack)) {
            unlockPack(acquiredKind);
        }else{
            if (product != null){
                product.setUnlocked(true, acquiredKind);
            }
        }

        //save
        SerializationManager.getInstance().save(SERIALIZATION_ID);

        //update the installation channels
        updateChannelsProduct(context, product, idProductPurchase, acquiredKind);
    }

    /**
     * Touches only locked products, so products already unlocked keep their earlier acquired kind;
     * it neither saves nor updates channels itself, which unlockProduct does afterwards.
     */
    public void unlockPack(String acquiredKind) {

        for( Iterator<Product> iter = products.iterator() ; iter.hasNext(); ){
            Product currProduct = iter.next();
            if(!currProduct.isUnlocked()){
                currProduct.setUnlocked(true, acquiredKind);
            }
        }
    }

    /**
     * Unlocks every locked product except the visualizer and the pack, marking them "unlocked" so
     * getNbUnlockedEffects counts them; nothing is saved here.
     */
    public void unlockProProducts(){
        for( Iterator<Product> iter = products.iterator() ; iter.hasNext(); ){
            Product currProduct = iter.next();
            if(!currProduct.isUnlocked() &&
                    !currProduct.getId().equals(ApplicationConfig.idProductVisualizer) &&
                    !currProduct.getId().equals(ApplicationConfig.idProductPack)){
                currProduct.setUnlocked(true, "unlocked");
            }
        }
    }

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    /**
     * One timestamp is taken for the whole save and enters every entry's hash, so all entries must
     * be verified against the same timeSave.
     */
    @Override
    public JSONObject serialize() {

        JSONObject jsonRoot = new JSONObject();
        try {
            long timeSave = System.currentTimeMillis();

            jsonRoot.put(JSON_TIME_SAVE, timeSave);

            JSONArray jsonArray = new JSONArray();
            for( Iterator<Product> iter = products.iterator() ; iter.hasNext(); ){
                Product currProduct = iter.next();
                // A product whose entry fails to build is logged and skipped while the others are
                // still written.
                try {
                    JSONObject jsonPreset = new JSONObject();
                    jsonPreset.put(JSON_ID, currProduct.getId());

                    String acquiredKind = currProduct.getAcquiredKind();
                    if(acquiredKind != null){
                        jsonPreset.put(JSON_ACQUIRED_KIND, acquiredKind);
                    }

                    // The hash ties the entry to this save time and product; unserialize
                    // recomputes it from the id with the flag set to true.
                    String hash = CryptoUtils.generateHash(context, timeSave, currProduct);
                    jsonPreset.put(JSON_HASH, hash);

                    jsonArray.put(jsonPreset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonRoot.put(JSON_PRODUCTS, jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRoot;
    }

    /**
     * A missing timeSave or products array aborts the whole load and leaves the factory state; a
     * malformed entry only skips itself. Entries whose hash does not match leave their product as
     * the factory built it.
     */
    @Override
    public void unserialize(JSONObject jsonRoot) {
        if(jsonRoot != null) {
            try {
                long timeSave = jsonRoot.getLong(JSON_TIME_SAVE);

                JSONArray jsonArray = jsonRoot.getJSONArray(JSON_PRODUCTS);
                int jsonArrayLength = jsonArray.length();
                for (int i = 0; i < jsonArrayLength; ++i) {
                    try {
                        JSONObject jsonPreset = jsonArray.getJSONObject(i);
                        String idProduct = jsonPreset.getString(JSON_ID);
                        Product productStored = getProductById(idProduct);

                        //Hash
                        String hashJson = jsonPreset.getString(JSON_HASH);
                        String hashVerify = CryptoUtils.generateHash(context, timeSave, idProduct, true);
                        if (hashVerify.equals(hashJson)) {
                            // Only a matching hash unlocks the product; the stored acquired kind,
                            // when present, is applied afterwards.
                            productStored.setUnlocked(true);

                            String acquiredKind = null;

                            //AcquiredKind
                            if (jsonPreset.has(JSON_ACQUIRED_KIND)) {
                                acquiredKind = jsonPreset.getString(JSON_ACQUIRED_KIND);
                                productStored.setAcquiredKind(acquiredKind);
                            }

                            // Channels are sent again for every restored product on each load;
                            // with no stored kind the product is reported on the "has-unlocked"
                            // side.
                            updateChannelsProduct(context, productStored, idProduct, acquiredKind);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a channel set and saves it on the installation. A "buy" kind adds has-bought plus a
     * product tag and removes the matching has-unlocked tag; any other kind, null included, adds
     * has-unlocked plus a product tag. An id matching no branch gets only the general tag;
     * idProductPurchase must not be null, since equals is called on it.
     */
    public static void updateChannelsProduct(Context context, Product product, String idProductPurchase, String acquiredKind){

        ParseChannels channels = new ParseChannels();

        if (acquiredKind != null && acquiredKind.equals("buy")){

            channels.addChannel("has-bought");

            // Each full-pack purchase id adds has-full-pack and a has-bought-full-pack tag named
            // for that id, and removes has-unlocked-full-pack.
            if (idProductPurchase.equals(ApplicationConfig.idProductFullPack)){
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-0");
                channels.removeChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductFullPack30Discount)){
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-30");
                channels.removeChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductFullPack40Discount)) {
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-40");
                channels.removeChannel("has-unlocked-full-pack");

            }else if (idProductPurchase.equals(ApplicationConfig.idProductFullPack50Discount)){
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-50");
                channels.removeChannel("has-unlocked-full-pack");

            }else if (idProductPurchase.equals(ApplicationConfig.idProductFullPack60Discount)){
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-60");
                channels.removeChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductFullPack70Discount)){
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-70");
                channels.removeChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductPackDiscount80)) {
                channels.addChannel("has-full-pack");
                channels.addChannel("has-bought-full-pack-80");
                channels.removeChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductBassBooster) || idProductPurchase.equals(ApplicationConfig.idProductBassBoosterDiscount)) {
                channels.addChannel("has-bought-product-bassboost");
                channels.removeChannel("has-unlocked-product-bassboost");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductDualscreen) || idProductPurchase.equals(ApplicationConfig.idProductDualscreenDiscount)) {
                channels.addChannel("has-bought-product-dualscreen");
                channels.removeChannel("has-unlocked-product-dualscreen");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductFadeDiscount) || idProductPurchase.equals(ApplicationConfig.idProductFade)) {
                channels.addChannel("has-bought-product-fade");
                channels.removeChannel("has-unlocked-product-fade");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductPresetSaver) || idProductPurchase.equals(ApplicationConfig.idProductPresetSaverDiscount)) {
                channels.addChannel("has-bought-product-presetsaver");
                channels.removeChannel("has-unlocked-product-presetsaver");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductVisualizer) ||
                    idProductPurchase.equals(ApplicationConfig.idProductVisualizerDiscount30) ||
                    idProductPurchase.equals(ApplicationConfig.idProductVisualizerDiscount60)) {
                channels.addChannel("has-bought-product-visualizer");
                channels.removeChannel("has-unlocked-product-visualizer");
            }

        }else{

            // Here the pack is matched by idProductPack, while the buy branch matches only the
            // full-pack purchase ids.
            channels.addChannel("has-unlocked");

            if (idProductPurchase.equals(ApplicationConfig.idProductPack)) {
                channels.addChannel("has-unlocked-full-pack");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductBassBooster) || idProductPurchase.equals(ApplicationConfig.idProductBassBoosterDiscount)) {
                channels.addChannel("has-unlocked-product-bassboost");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductDualscreen) || idProductPurchase.equals(ApplicationConfig.idProductDualscreenDiscount)) {
                channels.addChannel("has-unlocked-product-dualscreen");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductFade) || idProductPurchase.equals(ApplicationConfig.idProductFadeDiscount)) {
                channels.addChannel("has-unlocked-product-fade");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductPresetSaver) || idProductPurchase.equals(ApplicationConfig.idProductPresetSaverDiscount)) {
                channels.addChannel("has-unlocked-product-presetsaver");

            } else if (idProductPurchase.equals(ApplicationConfig.idProductVisualizer) ||
                    idProductPurchase.equals(ApplicationConfig.idProductVisualizerDiscount30) ||
                    idProductPurchase.equals(ApplicationConfig.idProductVisualizerDiscount60)) {
                channels.addChannel("has-unlocked-product-visualizer");
            }
        }

        //Analytics
        ParseInstallationManager.getInstance().save(channels);
    }
}
