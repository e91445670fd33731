// Part of the backend stand-in (see Backend.java).
package backend;

class Schedule {

	static void register(Backend backend) {
	}
}
