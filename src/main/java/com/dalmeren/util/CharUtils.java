/*
 * Declares an empty class with no members.
 */
package com.dalmeren.util;

public class CharUtils {
}
