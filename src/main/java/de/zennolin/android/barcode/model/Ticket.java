/*
 * A serializable value object for one ticket. It is identified by its number together with the id
 * of its event, and it carries the two codes a scan can be matched against and the outcome of
 * scanning it.
 */
package de.zennolin.android.barcode.model;

import java.io.Serializable;

/**
 * One ticket of an event. The scan time is in milliseconds, 0 while the ticket is unscanned.
 */
public class Ticket implements Serializable {

	/**
	 * Kept fixed; changing it makes tickets serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int number;
	private long event;
	private String checksum;
	private String name;
	private int classId;
	private float price;
	private boolean freeticket;
	/**
	 * The barcode and qrcode fields hold the two codes a scan can match. The tests show that the
	 * scan's type decides which one is compared.
	 */
	private String barcode;
	private String qrcode;
	/**
	 * Set together with scannedOn when the scanner or the detail screen marks the ticket. Both are
	 * cleared again when the detail screen revalidates it or the event is reread.
	 */
	private boolean used;
	private long scannedOn;
	/**
	 * The tests show 1 after the same ticket is scanned a second time, and 0 after the event file
	 * is reread.
	 */
	private int conflict;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getEvent() {
		return event;
	}

	public void setEvent(long event) {
		this.event = event;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean isFreeticket() {
		return freeticket;
	}

	public void setFreeticket(boolean freeticket) {
		this.freeticket = freeticket;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public long getScannedOn() {
		return scannedOn;
	}

	public void setScannedOn(long scannedOn) {
		this.scannedOn = scannedOn;
	}

	public int getConflict() {
		return conflict;
	}

	public void setConflict(int conflict) {
		this.conflict = conflict;
	}
}
