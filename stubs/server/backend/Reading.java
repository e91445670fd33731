// Part of the backend stand-in (see Backend.java).
package backend;

class Reading {

	static void register(Backend backend) {
	}
}
