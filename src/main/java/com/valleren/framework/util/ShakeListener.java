package com.valleren.framework.util;

/**
 * 摇一摇监听（摇一摇页面只声明了这个类型的字段，检测由页面自己做）
 */
public class ShakeListener {
}
