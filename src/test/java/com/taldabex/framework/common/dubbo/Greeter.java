/*
 * A one-method remote interface and its implementation, which greets a name and throws
 * IllegalArgumentException "no name" for an empty one, so tests can check how a remote failure
 * comes back.
 */
package com.taldabex.framework.common.dubbo;

/** A small remote interface for the RPC tests. */
public interface Greeter {
	String greet(String name);

	class Impl implements Greeter {
		@Override
		public String greet(String name) {
			// A null name throws NullPointerException here instead.
			if (name.isEmpty()) {
				throw new IllegalArgumentException("no name");
			}
			return "hello " + name;
		}
	}
}
