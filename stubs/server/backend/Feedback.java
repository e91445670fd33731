// Part of the backend stand-in (see Backend.java).
package backend;

class Feedback {

	static void register(Backend backend) {
	}
}
