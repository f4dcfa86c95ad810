package backend;

/** Points, coupons bought with points, cash account, rebates, favourites, reviews and feedback. */
class MemberCalls {

	static void register() {
	}
}
