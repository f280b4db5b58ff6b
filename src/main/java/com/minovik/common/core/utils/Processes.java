/*
 * Runs an external command with Runtime.exec and hands its standard output to an OutputConsumer,
 * while a NoopStreamConsumer thread drains standard error. runCommand closes the reader, joins the
 * drain thread, waits for exit and destroys the process in its finally block. readAllLines and
 * readFirstLine wrap it, turning IOException or InterruptedException into an empty list or null.
 */
package com.minovik.common.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Processes {
  public static List<String> readAllLines(String command) {
    try {
      return runCommand(command, new OutputConsumer<List<String>>() {
        @Override public List<String> process(BufferedReader reader) throws IOException {
          return readAllLinesFrom(reader);
        }
      });
    } catch (IOException | InterruptedException e) {
      return new ArrayList<>();
    }
  }

  /**
   * Collects every line until end of stream into a raw List, which readAllLines returns unchecked.
   */
  private static List readAllLinesFrom(BufferedReader reader) throws IOException {
    String line;
    List list = new ArrayList();
    while ((line = reader.readLine()) != null) {
      list.add(line);
    }
    return list;
  }

  public static String readFirstLine(String command) {
    try {
      return runCommand(command, new OutputConsumer<String>() {
        @Override public String process(BufferedReader reader) throws IOException {
          return readFirstLineFrom(reader);
        }
      });
    } catch (IOException | InterruptedException e) {
      return null;
    }
  }

  /**
   * Keeps only the first line but reads the rest to end of stream, so the process is not left
   * blocked on a full output pipe before waitFor; with no output the result is null.
   */
  private static String readFirstLineFrom(BufferedReader reader) throws IOException {
    String result = reader.readLine();
    while (reader.readLine() != null) {
    }
    return result;
  }

  public interface OutputConsumer<T> {
    T process(BufferedReader reader) throws IOException;
  }

  private static <T> T runCommand(String command, OutputConsumer<T> outputConsumer) throws IOException, InterruptedException {
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(command);
      // Draining stderr concurrently keeps a process that writes much error output from stalling
      // before its stdout ends.
      Thread noopStreamConsumer = new NoopStreamConsumer(process.getErrorStream());
      noopStreamConsumer.start();
      BufferedReader br = null;
      T result;
      try {
        br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        result = outputConsumer.process(br);

      } finally {
        if (br != null) {
          br.close();
        }
      }
      // Joining first ensures stderr has reached end of stream before waiting for exit.
      noopStreamConsumer.join();
      process.waitFor();
      return result;
    } finally {
      if (process != null) {
        // Runs even when the consumer or the wait threw, so the process is not left running.
        process.destroy();
      }
    }
  }

  /**
   * Reads and discards every line of the given stream until end or an IOException, then closes it.
   */
  public static class NoopStreamConsumer extends Thread {
    private static final String threadName = "NoopStreamConsumer";
    private InputStream stream;

    public NoopStreamConsumer(InputStream stream) {
      super(threadName);
      this.stream = stream;
    }

    @Override
    public void run() {
      BufferedReader reader = null;
      try {
        String line;
        reader = new BufferedReader(new InputStreamReader(stream));
        do {
          line = reader.readLine();
        } while (line != null);
      } catch (IOException e) {
        // ignore
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e2) {
          }
        }
      }
    }
  }
}
