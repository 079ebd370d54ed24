/*
 * Lets an owner free a blend filter's cached blend layer through releaseLayer.
 */
package com.cyvirix.filters.edit.channelblend;

public interface Releasable {

	public void releaseLayer();
}
