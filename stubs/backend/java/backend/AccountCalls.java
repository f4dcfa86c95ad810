package backend;

/** Registration, verification codes, passwords, phone, profile and avatar. */
class AccountCalls {

	static void register() {
	}
}
