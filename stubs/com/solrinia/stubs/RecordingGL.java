/*
 * Stand-in for the GPU: Robolectric has no EGL, so no GL thread or driver runs under it. This is an
 * implementation of Android's javax.microedition.khronos.opengles.GL10 and GL11 that draws nothing:
 * it records each call with its arguments, answers zero, false or an empty string, and hands out a
 * fresh name for each object that a glGen* call asks for.
 */
package com.solrinia.stubs;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class RecordingGL {
	/** One GL call: its method name and arguments. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}

		@Override
		public String toString() {
			return name + java.util.Arrays.deepToString(args);
		}
	}

	public final List<Call> calls = new ArrayList<Call>();
	private int nextName = 1;

	/** The stand-in, as both GL10 and GL11. */
	public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
				synchronized (calls) {
					calls.add(new Call(method.getName(), args));
				}
				if (method.getName().startsWith("glGen")) {
					int n = (Integer) args[0];
					for (int i = 0; i < n; i++) {
						if (args[1] instanceof IntBuffer) {
							IntBuffer names = (IntBuffer) args[1];
							names.put(names.position() + i, nextName++);
						} else {
							((int[]) args[1])[(Integer) args[2] + i] = nextName++;
						}
					}
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				if (type == String.class) return "";
				return null;
			});

	/** The calls of this name, in order. */
	public List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name)) found.add(call);
			}
		}
		return found;
	}

	public void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}
}
