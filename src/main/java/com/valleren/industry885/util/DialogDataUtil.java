/*
 * Supplies the fixed payment choices: a map from code to label, and the labels alone in the same
 * order.
 */
package com.valleren.industry885.util;

import android.util.SparseArray;

/**
 * 选择对话框用的数据
 */
public class DialogDataUtil {

	/**
	 * 支付方式：编码 → 名称
	 */
	public static SparseArray<String> getPayData() {
		SparseArray<String> payMap = new SparseArray<String>();
		payMap.put(0, "线下支付");
		payMap.put(1, "支付宝");
		return payMap;
	}

	/**
	 * 支付方式名称，顺序与getPayData一致
	 */
	public static String[] getPayValues() {
		SparseArray<String> payMap = getPayData();
		String[] values = new String[payMap.size()];
		for (int i = 0; i < payMap.size(); i++) {
			// SparseArray keeps its keys in ascending order, so index i here corresponds to the
			// i-th smallest code: index 0 is code 0 and index 1 is code 1.
			values[i] = payMap.valueAt(i);
		}
		return values;
	}
}
