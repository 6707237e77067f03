/*
 * List of TicketClass entries, usable wherever an ArrayList is expected.
 */
package de.zennolin.android.barcode.model;

import java.util.ArrayList;

public class TicketClasses extends ArrayList<TicketClass> {

	private static final long serialVersionUID = 2L;
	
}
