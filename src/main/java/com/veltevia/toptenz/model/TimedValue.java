/*
 * Mutable holder for a single long timestamp that starts at 0.
 */
package com.veltevia.toptenz.model;

public class TimedValue{
	public long timestamp;

	public TimedValue(){
		this.timestamp=0L;
	}
}
