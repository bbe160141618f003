package com.dalmeren.common;

import java.io.Serializable;

/**
 * 实体基类：可序列化，可放入Intent传递
 */
public class BaseObject implements Serializable {
}
