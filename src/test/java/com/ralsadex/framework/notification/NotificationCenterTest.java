package com.ralsadex.framework.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
	private final NotificationCenter center = NotificationCenter.getInstance();

	static class Base {
	}

	static class Derived extends Base {
	}

	static class Recorder<T> implements KeyedListener<T>, EventListener<T> {
		final List<Object> got = new ArrayList<Object>();
		final List<Thread> threads = new ArrayList<Thread>();

		@Override
		public void onNotify(String key, T data) {
			got.add(key + "=" + data);
			threads.add(Thread.currentThread());
		}

		@Override
		public void onEvent(T event) {
			got.add(event);
			threads.add(Thread.currentThread());
		}
	}

	@Test
	public void keyedDeliveryGoesOnlyToTheKeyAcrossSynonyms() throws Exception {
		Recorder<String> a = new Recorder<String>();
		Recorder<String> b = new Recorder<String>();
		center.register("RegisterFlowOver", a);
		center.subscribe("setRegisterSQ", b);

		center.publish("RegisterFlowOver", "1");
		center.postNotification("setRegisterSQ", "2");
		Thread worker = new Thread(new Runnable() {
			public void run() {
				center.post("RegisterFlowOver", "3");
			}
		});
		worker.start();
		worker.join();
		assertEquals(1, a.got.size());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, a.got.size());
		assertEquals("RegisterFlowOver=1", a.got.get(0));
		assertEquals("RegisterFlowOver=3", a.got.get(1));
		assertSame(Looper.getMainLooper().getThread(), a.threads.get(1));
		assertEquals(1, b.got.size());

		center.removeListener("RegisterFlowOver", a);
		center.unsubscribe("setRegisterSQ", b);
		center.post("RegisterFlowOver", "4");
		center.publish("setRegisterSQ", "5");
		assertEquals(2, a.got.size());
		assertEquals(1, b.got.size());

		// A post from another thread reaches the listeners registered when it was posted.
		center.register("RegisterFlowOver", a);
		worker = new Thread(() -> center.post("RegisterFlowOver", "6"));
		worker.start();
		worker.join();
		center.removeListener("RegisterFlowOver", a);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("RegisterFlowOver=6", a.got.get(2));
	}

	@Test
	public void eventDeliveryFollowsTheEventClass() {
		Recorder<Base> base = new Recorder<Base>();
		Recorder<Derived> derived = new Recorder<Derived>();
		center.addEventListener(Base.class, base);
		center.register(Derived.class, derived);

		Derived d = new Derived();
		center.post(d);
		center.post(new Base());
		center.post("not an event of theirs");

		assertEquals(2, base.got.size());
		assertSame(d, base.got.get(0));
		assertEquals(1, derived.got.size());

		center.unregister(Base.class, base);
		center.removeEventListener(Derived.class, derived);
		center.post(d);
		assertEquals(2, base.got.size());
		assertEquals(1, derived.got.size());
	}
}
