/*
 * Exercises EmbravaService and MiniMain against an hidapi whose devices come from the file named
 * by HIDAPI_STUB_DEVICES and whose written reports are logged one per line to HIDAPI_STUB_LOG as
 * the device path followed by the bytes in hex. Before each test the devices file is reset to a
 * keyboard and two Blynclights and the log is cleared, so every assertion sees only its own test's
 * reports. Plugging and unplugging is done by rewriting the devices file, and because hid4java
 * reports those changes on its own thread, waitFor polls until the expected state appears.
 * Recorder captures attach and remove events for the scanning and listener tests.
 */
package ch.bradalia.embrava.core.services;

import static org.junit.Assert.*;

import ch.bradalia.embrava.MiniMain;
import ch.bradalia.embrava.core.*;

import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs on the stand-in hidapi of stubs/: rewriting its devices file plugs and unplugs, and each
 * report written lands in its log.
 */
public class EmbravaServiceTest {
    /**
     * Each line is a device path, vendor id, product id and product string; the keyboard has no
     * Blynclight product string and must be ignored.
     */
    private static final String KEYBOARD = "/dev/kbd 046d c31c USB Keyboard";
    private static final String LIGHT = "/dev/stub0 2c0d 0001 Blynclight";
    private static final String PLUS = "/dev/stub1 2c0d 000c Blynclight Plus";

    private final Path reportLog = Paths.get(System.getenv("HIDAPI_STUB_LOG"));

    @Before
    public void plugInDevices() throws Exception {
        // Rewrites the file first and only then deletes the log.
        plug();
        Files.deleteIfExists(reportLog);
    }

    private void plug(String... more) throws Exception {
        List<String> devices = new ArrayList<>(List.of(KEYBOARD, LIGHT, PLUS));
        devices.addAll(List.of(more));
        Path file = Paths.get(System.getenv("HIDAPI_STUB_DEVICES"));
        // Writing a sibling file and moving it over atomically means the reader never sees a
        // half-written device list.
        Files.move(Files.write(Paths.get(file + ".new"), devices), file, StandardCopyOption.ATOMIC_MOVE);
    }

    private List<String> reports() throws Exception {
        // A missing log means nothing has been written yet, so it counts as no reports.
        return Files.exists(reportLog) ? Files.readAllLines(reportLog) : List.of();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts once more, so a
        // condition that never holds fails the test instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static class Recorder implements IBlynclightListener {
        /**
         * Synchronized because hid4java's thread adds events while the test thread reads them in
         * waitFor.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void attached(BlynclightEvent event) {
            events.add("attached " + event.getBlynclightDevice().getId());
        }

        public void removed(BlynclightEvent event) {
            events.add("removed " + event.getBlynclightDevice().getId());
        }
    }

    @Test
    public void miniMainRunsTheSelfTestOnTheFirstBlynclight() throws Exception {
        MiniMain.main(new String[0]);
        List<String> reports = reports();
        // 3 + 2 + 20 + 6 gives 31 reports, so index 30 is the last one; its 68 is RING_3's ring
        // tone.
        assertEquals(3 + 2 + 20 + 6, reports.size());
        // Every report goes to /dev/stub0, never to the Plus at /dev/stub1.
        assertTrue(reports.stream().allMatch(report -> report.startsWith("/dev/stub0: ")));
        assertEquals("/dev/stub0: 00 00 00 7f 00 00 00 00 00", reports.get(0));
        assertEquals("/dev/stub0: 00 7f 00 00 00 68 00 00 00", reports.get(30));
    }

    @Test
    public void getAllDeviceIdsLeavesOutOtherHidDevices() {
        // The keyboard is left out, and the two lights keep the order of the devices file.
        assertEquals(List.of("/dev/stub0", "/dev/stub1"), new EmbravaService().getAllDeviceIds());
    }

    @Test
    public void productAndUsbProductId() {
        EmbravaService service = new EmbravaService();
        assertEquals(BlynclightProduct.BLYNCLIGHT_PLUS, service.getProduct("/dev/stub1"));
        // 0x000c is the product id in the PLUS line.
        assertEquals(Short.valueOf((short) 0x000c), service.findDeviceProductID("/dev/stub1"));
    }

    @Test
    public void switchLightOnThenOffWithNull() throws Exception {
        EmbravaService service = new EmbravaService();
        // The 9 matches the nine bytes that every logged report shows.
        assertEquals(Integer.valueOf(9), service.switchLight("/dev/stub0", true));
        assertEquals(Integer.valueOf(1), service.isLightSwitchedOn("/dev/stub0"));
        // null takes the same turnOff path as false.
        service.switchLight("/dev/stub0", null);
        assertEquals(Integer.valueOf(0), service.isLightSwitchedOn("/dev/stub0"));
        assertEquals(List.of("/dev/stub0: 00 7f 00 00 00 00 00 00 00",
                "/dev/stub0: 00 7f 00 00 01 00 00 00 00"), reports());
    }

    @Test
    public void sendToDeviceWritesOneReportAndTurnOffKeepsColourAndRing() throws Exception {
        EmbravaService service = new EmbravaService();
        service.sendToDevice("/dev/stub1", BlynclightColors.GREEN, BlynclightLightControl.FAST, BlynclightRing.RING_2);
        service.switchLight("/dev/stub1", false);
        // The two reports differ only in their fifth byte, so turning off keeps the green colour
        // and RING_2's 58.
        assertEquals(List.of("/dev/stub1: 00 00 00 7f 04 58 00 00 00",
                "/dev/stub1: 00 00 00 7f 01 58 00 00 00"), reports());
    }

    @Test
    public void testRoutines() throws Exception {
        EmbravaService service = new EmbravaService();
        service.testingLight("/dev/stub0");
        service.testBlinkControl("/dev/stub0");
        service.testBrightControl("/dev/stub0");
        assertEquals(Integer.valueOf(0), service.isLightSwitchedOn("/dev/stub0"));
        assertEquals(Integer.valueOf(1), service.test("/dev/stub0"));
        List<String> reports = reports();
        // The routines write 3, 2, 2 and 26 reports, 33 in all: indices 0 to 2 come from
        // testingLight, 3 and 4 from testBlinkControl, 5 and 6 from testBrightControl, and 7 to 32
        // from test.
        assertEquals(3 + 2 + 2 + 26, reports.size());
        assertEquals("/dev/stub0: 00 00 7f 00 00 00 00 00 00", reports.get(2));
        assertEquals("/dev/stub0: 00 7f 00 00 0c 00 00 00 00", reports.get(3));
        assertEquals("/dev/stub0: 00 7f 00 00 01 00 00 00 00", reports.get(6));
        assertEquals("/dev/stub0: 00 7f 00 00 13 00 00 00 00", reports.get(26));
        assertEquals("/dev/stub0: 00 7f 00 00 00 18 00 00 00", reports.get(27));
    }

    @Test
    public void scanningNoticesPlugAndUnplugUntilStopped() throws Exception {
        EmbravaService service = new EmbravaService();
        Recorder recorder = new Recorder();
        service.addBlynclightListener(recorder);
        assertEquals(Integer.valueOf(1), service.startScanning());
        // Adding a Mini after scanning starts must produce an attach event from hid4java's thread,
        // hence the wait.
        plug("/dev/stub3 2c0d 000a Blynclight Mini");
        waitFor(() -> recorder.events.contains("attached /dev/stub3"));
        assertEquals(List.of("/dev/stub0", "/dev/stub1", "/dev/stub3"), service.getAllDeviceIds());
        // A plug with no extra lines removes /dev/stub3 again.
        plug();
        waitFor(() -> recorder.events.contains("removed /dev/stub3"));
        assertFalse(service.getAllDeviceIds().contains("/dev/stub3"));
        assertFalse(service.isDeviceStillAvailable("/dev/stub3"));

        assertEquals(Integer.valueOf(1), service.stopScanning());
        plug("/dev/stub3 2c0d 000a Blynclight Mini");
        // True at once, since this asks hidapi directly; the 1500 ms pause then shows the map
        // stays unchanged while scanning is stopped.
        assertTrue(service.isDeviceStillAvailable("/dev/stub3"));
        Thread.sleep(1500);
        assertFalse(service.getAllDeviceIds().contains("/dev/stub3"));
        service.startScanning();
        // Restarting the scan picks up the light plugged in while it was stopped.
        waitFor(() -> service.getAllDeviceIds().contains("/dev/stub3"));
    }

    @Test
    public void removedListenerIsToldNothingMore() throws Exception {
        EmbravaService service = new EmbravaService();
        Recorder removed = new Recorder();
        Recorder kept = new Recorder();
        service.addBlynclightListener(removed);
        service.addBlynclightListener(kept);
        service.removeBlynclightListener(removed);
        // No startScanning call here; the attach event must still reach the kept listener.
        plug("/dev/stub4 2c0d 000a Blynclight Mini");
        waitFor(() -> kept.events.contains("attached /dev/stub4"));
        // Checked only after the kept listener has seen the attach, since both would be called in
        // the same notification loop.
        assertTrue(removed.events.isEmpty());
    }
}
