package com.ralrenix.jakeseconomyplus;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A test with the stand-in server started on a fresh world folder and stopped after it. */
abstract class ServerTest {
    @TempDir
    Path dir;
    TestServer s;

    @BeforeEach
    void start() { s = new TestServer(dir); }

    @AfterEach
    void stop() { s.close(); }
}
