/*
 * Extends the banner library's base page transformer without adding anything.
 */
package com.dalmeren.view;

import com.youth.banner.transformer.ABaseTransformer;

public class AlphaTransformer extends ABaseTransformer {

}
