package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbMaterials;

/**
 * Costs and prices of materials; all of it is ArbDbMaterials.
 */
public class Materials extends ArbDbMaterials {
}
