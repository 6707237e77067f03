/*
 * Named list type for Ticket objects, serializable like ArrayList itself.
 */
package de.zennolin.android.barcode.model;

import java.util.ArrayList;

public class Tickets extends ArrayList<Ticket> {

	private static final long serialVersionUID = 1L;
	
}
