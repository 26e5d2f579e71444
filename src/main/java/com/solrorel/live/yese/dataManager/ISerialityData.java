/*
 * Contract for data that serialises itself to a string and reports a type.
 */
package com.solrorel.live.yese.dataManager;

public interface ISerialityData {
	abstract String dataSerialise();
	abstract int getDataType();
}
