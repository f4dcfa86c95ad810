package backend;

/** Checkout, coupons at checkout, payment and orders. */
class OrderCalls {

	static void register() {
	}
}
