/*
 * Serializable payload sent to the editor: the AV list and a play-order flag.
 */
package com.dalmeren.dissolvekge.model;

import com.dalmeren.subtitles.entity.AV;

import java.io.Serializable;
import java.util.List;

public class DissolveData implements Serializable {
	public List<AV> avs;
	public boolean playInOrder;
}
