/*
 * Declares an empty utility class with no members.
 */
package com.dalmeren.util;

public class VideoUtil {
}
