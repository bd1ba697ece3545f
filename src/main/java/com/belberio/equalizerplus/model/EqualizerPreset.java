package com.belberio.equalizerplus.model;

import app.util.Preconditions;
import com.belberio.equalizerplusforandroidpro.R;

import com.google.gson.annotations.SerializedName;

public class EqualizerPreset {

	/**
	 * Fixed band layouts in ascending order: five bands here, seven below.
	 */
	public static final float[] FIVE_BAND_FREQUENCIES = new float[] {75, 290, 1130, 4400, 7000};
	
	public static final float[] SEVEN_BAND_FREQUENCIES = new float[] {50, 150, 400, 1000, 2500, 6000, 12000};
	
	/**
	 * These are the Gson keys. Renaming one means presets already serialized under the old name
	 * lose that field.
	 */
	@SerializedName("Id")
	private final long id;
	
	/**
	 * Transient, so Gson neither writes nor reads it. Deserialized presets come back with 0 until
	 * setImageRes is called.
	 */
	private transient int imageRes;
	
	@SerializedName("name")
	private String name;

	@SerializedName("values")
	private float[] values;
	
	/**
	 * Constructor
	 * @param id the unique id
	 * @param imageRes the icon ressource
	 * @param name the name
	 * @param gainValues the gain values
	 */
	public EqualizerPreset(long id, float[] gainValues, int imageRes, String name) {
		super();
		this.id = id;
		this.imageRes = imageRes;
		this.name = name;
		this.values = gainValues;
	}

	/**
	 * Copy the {@code EqualizerPreset} and set its values
	 * @param equalizerPreset the {@code EqualizerPreset} to copy
	 * @param values the values
	 * @return the copied {@code EqualizerPreset} with it values set
	 */
	public static EqualizerPreset copyWithValues(EqualizerPreset equalizerPreset, float[] values) {
		Preconditions.checkNotNull(equalizerPreset);
	
		// The values array is stored as given, so the copy and the caller share the same array.
		return new EqualizerPreset(equalizerPreset.getId(), values, equalizerPreset.getImageRes(), equalizerPreset.getName());
	}
	
	public int getImageRes() {
		return imageRes;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the stored array itself; writing into it changes this preset.
	 */
	public float[] getValues() {
		return values;
	}
	
	/**
	 * Set the image resource
	 * @param imageRes the image resource to set
	 */
	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}
	
	/**
	 * Set the preset name
	 * @param name the name of the preset
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set the value at specified index
	 * @param index the value index to set
	 * @param value the value to set
	 */
	public void setValue(int index, float value) {
		// An out-of-range index is silently ignored. A null values array throws.
		if (index >= 0 && index < this.values.length) {
			this.values[index] = value;
		}
	}
	
	public void setValues(float[] values) {
		this.values = values;
	}
	
	/**
	 * Constructor
	 * @param gainValues the gain values
	 * @param name the name
	 */
	public EqualizerPreset(float[] gainValues, String name) {
		super();
		// The id is a System.nanoTime() reading, not a wall-clock time.
		this.id = System.nanoTime();
		
		
		this.values = gainValues;
		// Presets built from just values and a name always get the custom icon.
		this.imageRes = R.drawable.icon_custom;
		this.name = name;
	}
}
