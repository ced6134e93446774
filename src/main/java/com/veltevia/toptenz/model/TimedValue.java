package com.veltevia.toptenz.model;

/**
 * Mutable long holder that starts at 0.
 */
public class TimedValue{
	public long value;

	public TimedValue(){
		this.value=0L;
	}
}
