/*
 * Thread that reads a stream line by line until it ends, appending each line to the given list or
 * discarding it when no list was given. Reading with no list still drains the pipe so the writing
 * process cannot block. A read error is printed and ends the loop.
 */
package com.pelsavio.safesync4biz.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

class StreamReaderThread extends Thread {
  InputStream stream = null;
  List output = null;

  StreamReaderThread(InputStream stream) {
    this.stream = stream;
  }

  StreamReaderThread(InputStream stream, List output) {
    this.stream = stream;
    this.output = output;
  }

  @Override
  public void run() {
    try {
      InputStreamReader reader = new InputStreamReader(stream);
      BufferedReader bufferedReader = new BufferedReader(reader);
      String line;
      for (;;) {
        line = bufferedReader.readLine();
        if (line == null) {
          break;
        } else if (output != null) {
          output.add(line);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
