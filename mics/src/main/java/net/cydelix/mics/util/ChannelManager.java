/*
 * Keeps an ordered list of channel ids, each with a starting offset, resolved against one
 * composite element. search(int) maps a clock value to the entry with the largest offset not above
 * it, and search(Channel) maps a resolved channel back to its offset. Each entry looks up its
 * Channel by id on first use and keeps it.
 */
package net.cydelix.mics.util;

import java.util.ArrayList;
import java.util.Iterator;

import net.cydelix.mics.Channel;
import net.cydelix.mics.MicsCompositeElement;
import net.cydelix.mics.MicsException;

public class ChannelManager {
	public class Element {
		public String id;
		public int offset;
		public MicsCompositeElement composite;
		private Channel channelInstance;

		public Element(MicsCompositeElement composite, String id, int offset) {
			this.composite = composite;
			this.id=id;
			this.offset=offset;
		}

		/**
		 * The first successful lookup is cached; a failed lookup leaves the cache null, so every
		 * later call retries and throws again.
		 */
		public Channel getChannel() throws MicsException {
			if (channelInstance==null) {
				channelInstance=composite.getChannel(id);
				if (channelInstance==null) {
					throw new MicsException("no such channel: "+id);
				}
			}
			return channelInstance;
		}
	}

	private ArrayList channels;
	private MicsCompositeElement composite;

	public ChannelManager(MicsCompositeElement composite) {
		this.composite = composite;
		channels=new ArrayList();
	}

	public void add(String id, int offset) {
		channels.add(new Element(composite, id, offset));
	}

	public Element[] array() {
		return (Element[]) channels.toArray(new Element[channels.size()]);

	}

	/**
	 * Ties on offset go to the later-added entry because of the >= test: with offsets 0, 10, 10
	 * and clk 12 the third entry wins. Throws when the list is empty or every offset exceeds clk.
	 */
	public Element search(int clk) throws IndexOutOfBoundsException {
		Element curElem=null;
		for (Iterator it=channels.iterator(); it.hasNext();) {
			Element element=(Element) it.next();
			if (element.offset<=clk &&
				(curElem==null || element.offset>=curElem.offset)) {
				curElem=element;
			}
		}
		if (curElem==null) {
			throw new IndexOutOfBoundsException();
		}
		return curElem;
	}

	public int search(Channel channel) {
		for (Iterator it=channels.iterator(); it.hasNext();) {
			Element element=(Element) it.next();
			try {
				if (element.getChannel()==channel) {
					return element.offset;
				}
			} catch (MicsException me) {
			}
		}
		return 0;
	}

	public String[] getConnectedElements() {
		String elements[]=new String[channels.size()];
		for (int i=0; i<elements.length; i++) {
			elements[i]=((Element) channels.get(i)).id;
		}
		return elements;
	}
}
