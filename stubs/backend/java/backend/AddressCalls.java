package backend;

/** Recipient addresses, regions and pickup stores. */
class AddressCalls {

	static void register() {
	}
}
