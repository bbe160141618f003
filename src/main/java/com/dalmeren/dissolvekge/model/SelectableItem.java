/*
 * Grid cell state; selected decides whether the cell's view shows.
 */
package com.dalmeren.dissolvekge.model;

public class SelectableItem {
	public boolean selected = false;
}
