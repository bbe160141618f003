/*
 * A public class that declares no fields, constructors or methods.
 */
package com.ut.device;

public class AidConstants {
}
