/*
 * Read-only subscription value with three constructors for different data shapes; fields a
 * constructor does not take keep Java defaults, so getters can return null or false depending on
 * which constructor built the object.
 */
package app.subscription;

public class Subscription {
	private int id;
	private String name;
	private String coupon;
	private String label;
	private String currency;
	private String renewalDate;

	private boolean trial;
	private boolean active;

	private String period;

	private String note;

	private String startDate;

	private String endDate;

	/**
	 * Sets no trial, active, period or dates; getPeriod returns null here, which makes
	 * SubscriptionUtils.periodDays throw.
	 */
	public Subscription(int id, String name, String currency, String coupon, String label, String renewalDate) {
		this.id = id;
		this.name = name;
		this.coupon = coupon;
		this.label = label;
		this.currency = currency;
		this.renewalDate = renewalDate;
	}

	/**
	 * Note is stored as given, and the start, end and renewal dates stay null.
	 */
	public Subscription(int id, String name, String currency, boolean trial, boolean active, String period, String coupon, String note) {
		this.id = id;
		this.name = name;
		this.currency = currency;
		this.trial = trial;
		this.active = active;
		this.period = period;
		this.coupon = coupon;
		this.note = note;
	}

	/**
	 * Note is set to the empty string rather than null, while renewalDate stays null.
	 */
	public Subscription(int id, String name, String currency, boolean trial, boolean active, String period, String coupon, String startDate, String endDate) {
		this.id = id;
		this.name = name;
		this.currency = currency;
		this.trial = trial;
		this.active = active;
		this.period = period;
		this.coupon = coupon;
		this.startDate = startDate;
		this.endDate = endDate;
		this.note = "";
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public int getId() {
		return id;
	}

	public String getPeriod() {
		return period;
	}

	public String getName() {
		return name;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getCurrency() {
		return currency;
	}

	public String getRenewalDate() {
		return renewalDate;
	}

	public String getNote() {
		return note;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isTrial() {
		return trial;
	}
}
