/*
 * Renders one synthesized sound effect as 16-bit-range integer samples. load decodes the pitch and
 * volume envelopes, the optional modulators, up to five voices, the echo and the filter from a
 * ByteReader. synthesize then mixes the voices, gates them, adds echo, filters and clamps the
 * result. The work arrays are static and shared by every instance, so each call to synthesize
 * reuses and overwrites the same output array.
 */
import java.util.Random;

final class SoundSynthesizer {

  /**
   * Amplitude envelope of the pitch vibrato; it is passed as the amplitude to oscillate while lfoA
   * drives the rate.
   */
  private Envelope lfoPhaseA;
  private Envelope envelopeA;
  private Envelope sweepRate;
  private Envelope sweepEnvelope;
  /**
   * Echo feedback level as a percentage; the constructor sets it to 100.
   */
  private int echoGain;

  /**
   * Drops the shared static work arrays, including the sine and noise tables, so they can be
   * garbage collected.
   */
  public static void releaseBuffers() {
    outputBuffer = null;
    noiseTable = null;
    sineTable = null;
    voicePhase = null;
    voiceDelaySamples = null;
    voiceGain = null;
    voiceStepScale = null;
    voiceStepMin = null;
  }

  private int echoDelay = 0;
  private Envelope filterSweep;

  /**
   * Phase is taken modulo 32768, one full cycle. Waveform 1 is square, 2 is sine scaled by
   * amplitude/16384, 3 is a ramp from -amplitude up toward +amplitude, and 4 is noise that steps
   * to a new table entry every 2607 phase units. Any other value is silent.
   */
  private final int oscillate(int phase, int amplitude, int waveform) {
    if (waveform == 1) {
      if ((phase & 0x7fff) < 16384) {
        return amplitude;
      } else {
        return -amplitude;
      }
    } else if (waveform == 2) {
      return sineTable[phase & 0x7fff] * amplitude >> 14;
    } else if (waveform == 3) {
      return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
    } else if (waveform == 4) {
      return noiseTable[phase / 2607 & 0x7fff] * amplitude;
    } else {
      return 0;
    }
  }

  /**
   * Returns the shared buffer, which can be longer than length; only the first length entries
   * belong to this call.
   */
  final int[] synthesize(int length, int rate) {
    if (length > outputBuffer.length) {
      outputBuffer = new int[length];
    }
    for (int clearIndex = 0; clearIndex < length; clearIndex++) {
      outputBuffer[clearIndex] = 0;
    }

    // Very low rates yield the zero-filled buffer without rendering.
    if (rate < 10) {
      return outputBuffer;
    }

    double ratio = length / (rate + 0.0);
    envelopeA.reset();
    envelopeB.reset();
    int lfoAStep = 0;
    int lfoAOffset = 0;
    int lfoAPhase = 0;
    if (lfoA != null) {
      lfoA.reset();
      lfoPhaseA.reset();
      // Converts the modulator's start and end into phase steps per sample; the swing is applied
      // below as envelope*step>>16.
      lfoAStep = (int) ((lfoA.end - lfoA.start) * 32.768 / ratio);
      lfoAOffset = (int) (lfoA.start * 32.768 / ratio);
    }
    int lfoBStep = 0;
    int lfoBOffset = 0;
    int lfoBPhase = 0;
    if (lfoB != null) {
      lfoB.reset();
      lfoPhaseB.reset();
      lfoBStep = (int) ((lfoB.end - lfoB.start) * 32.768 / ratio);
      lfoBOffset = (int) (lfoB.start * 32.768 / ratio);
    }
    for (int voice = 0; voice < 5; voice++) {
      if (voiceVolumes[voice] != 0) {
        voicePhase[voice] = 0;
        voiceDelaySamples[voice] = (int) (voiceDelay[voice] * ratio);
        voiceGain[voice] = (voiceVolumes[voice] << 14) / 100;
        // Each pitch unit multiplies the step by 1.0058, so 120 units double it.
        voiceStepScale[voice] = (int) ((envelopeA.end - envelopeA.start) * 32.768D * Math.pow(1.0057929410678534D, voicePitch[voice]) / ratio);
        voiceStepMin[voice] = (int) (envelopeA.start * 32.768 / ratio);
      }
    }
    for (int sample = 0; sample < length; sample++) {
      int envA = envelopeA.step(length);
      int envB = envelopeB.step(length);
      if (lfoA != null) {
        int lfoASample = lfoA.step(length);
        // Vibrato: half the oscillator output is added to the pitch envelope for this sample.
        envA += oscillate(lfoAPhase, lfoPhaseA.step(length), lfoA.waveform) >> 1;
        lfoAPhase += (lfoASample * lfoAStep >> 16) + lfoAOffset;
      }
      if (lfoB != null) {
        int lfoBSample = lfoB.step(length);
        // Tremolo: the factor is (osc/2 + 32768)/32768, so a zero oscillator leaves envB
        // unchanged.
        envB = envB * ((oscillate(lfoBPhase, lfoPhaseB.step(length), lfoB.waveform) >> 1) + 32768) >> 15;
        lfoBPhase += (lfoBSample * lfoBStep >> 16) + lfoBOffset;
      }
      for (int voice = 0; voice < 5; voice++)
        if (voiceVolumes[voice] != 0) {
          // Delayed voices are shifted later; samples that would land past the end are dropped,
          // and their phase does not advance.
          int target = sample + voiceDelaySamples[voice];
          if (target < length) {
            // With volume 100, voiceGain is 16384, so the amplitude is envB/2.
            outputBuffer[target] += oscillate(voicePhase[voice], envB * voiceGain[voice] >> 15, envelopeA.waveform);
            voicePhase[voice] += (envA * voiceStepScale[voice] >> 16) + voiceStepMin[voice];
          }
        }
    }
    // Gate the output on and off, alternating between the two envelopes' thresholds
    if (sweepEnvelope != null) {
      sweepEnvelope.reset();
      sweepRate.reset();
      int phaseCounter = 0;
      int step = 0;
      // Starts at 1, so the output is muted until the counter first reaches a threshold.
      int toggle = 1;
      for (int index = 0; index < length; index++) {
        int envSample = sweepEnvelope.step(length);
        int rateSample = sweepRate.step(length);
        int threshold;
        if (toggle != 0) {
          threshold = sweepEnvelope.start + ((sweepEnvelope.end - sweepEnvelope.start) * envSample >> 8);
        } else {
          threshold = sweepEnvelope.start + ((sweepEnvelope.end - sweepEnvelope.start) * rateSample >> 8);
        }
        // Each time the counter reaches the current threshold it resets and the mute state flips;
        // the threshold for the next span depends on which state is active.
        phaseCounter += 256;
        if (phaseCounter >= threshold) {
          phaseCounter = 0;
          toggle = toggle != 0 ? 0 : 1;
        }

        if (toggle != 0) {
          outputBuffer[index] = 0;
        }
      }
    }
    if (echoDelay > 0 && echoGain > 0) {
      int delay = (int) (echoDelay * ratio);
      for (int index = delay; index < length; index++) {
        // This runs forward in place, so echoed samples are echoed again. For example, with delay
        // d, index 2d receives index d, which already holds the echo of index 0.
        outputBuffer[index] += outputBuffer[index - delay] * echoGain / 100;
      }

    }

    // Filter in place; coefficients are recomputed every 128 samples from the sweep envelope
    if (filter.stageCounts[0] > 0 || filter.stageCounts[1] > 0) {
      filterSweep.reset();
      int filterSample = filterSweep.step(length + 1);
      int feedforwardTaps = filter.computeCoefficients(0, filterSample / 65536.0F);
      int feedbackTaps = filter.computeCoefficients(1, filterSample / 65536.0F);
      // The filter runs only when the buffer holds at least as many samples as both tap counts
      // together.
      if (length >= feedforwardTaps + feedbackTaps) {
        int pos = 0;
        int limit = feedbackTaps;
        if (limit > length - feedforwardTaps) {
          limit = length - feedforwardTaps;
        }

        // Warm-up: for the first samples only pos earlier outputs exist, so feedback uses pos taps
        // instead of feedbackTaps.
        while (pos < limit) {
          // Output at pos reads inputs from pos upward, which are not yet overwritten, and earlier
          // indices, which already hold outputs. That makes it a recursive filter written back in
          // place.
          int acc = (int) ((long) outputBuffer[pos + feedforwardTaps] * filter.fixedGain >> 16);
          for (int tap = 0; tap < feedforwardTaps; tap++) {
            acc += (int) ((long) outputBuffer[pos + feedforwardTaps - 1 - tap] * filter.coefficients[0][tap] >> 16);
          }

          for (int tap = 0; tap < pos; tap++) {
            acc -= (int) ((long) outputBuffer[pos - 1 - tap] * filter.coefficients[1][tap] >> 16);
          }

          outputBuffer[pos] = acc;
          filterSample = filterSweep.step(length + 1);
          pos++;
        }

        // Steady state runs in blocks of 128 samples. After each block the coefficients are
        // recomputed from the sweep sample most recently read.
        int chunk = 128;
        while (true) {
          if (chunk > length - feedforwardTaps) {
            chunk = length - feedforwardTaps;
          }

          for (; pos < chunk; pos++) {
            int acc = (int) ((long) outputBuffer[pos + feedforwardTaps] * filter.fixedGain >> 16);
            for (int tap = 0; tap < feedforwardTaps; tap++) {
              acc += (int) ((long) outputBuffer[pos + feedforwardTaps - 1 - tap] * filter.coefficients[0][tap] >> 16);
            }

            for (int tap = 0; tap < feedbackTaps; tap++) {
              acc -= (int) ((long) outputBuffer[pos - 1 - tap] * filter.coefficients[1][tap] >> 16);
            }

            outputBuffer[pos] = acc;
            filterSample = filterSweep.step(length + 1);
          }

          // Tail: feedforward taps that would read past the end are skipped, and the fixedGain
          // term is dropped.
          if (pos >= length - feedforwardTaps) {
            while (pos < length) {
              int acc = 0;
              for (int tap = pos + feedforwardTaps - length; tap < feedforwardTaps; tap++) {
                acc += (int) ((long) outputBuffer[pos + feedforwardTaps - 1 - tap] * filter.coefficients[0][tap] >> 16);
              }

              for (int tap = 0; tap < feedbackTaps; tap++) {
                acc -= (int) ((long) outputBuffer[pos - 1 - tap] * filter.coefficients[1][tap] >> 16);
              }

              outputBuffer[pos] = acc;
              // The sweep still advances so that its step count matches the samples processed.
              filterSweep.step(length + 1);
              pos++;
            }
            break;
          }
          feedforwardTaps = filter.computeCoefficients(0, filterSample / 65536.0F);
          feedbackTaps = filter.computeCoefficients(1, filterSample / 65536.0F);
          chunk += 128;
        }
      }
    }
    // Clamps to the signed 16-bit range.
    for (int sample = 0; sample < length; sample++) {
      if (outputBuffer[sample] < -32768) {
        outputBuffer[sample] = -32768;
      }
      if (outputBuffer[sample] > 32767)
        outputBuffer[sample] = 32767;
    }
    return outputBuffer;
  }

  final void load(ByteReader byteReader) {
    envelopeA = new Envelope();
    envelopeA.decode(byteReader);
    envelopeB = new Envelope();
    envelopeB.decode(byteReader);
    // Optional sections are flagged by a non-zero byte that is part of the section itself
    if (byteReader.readUnsignedByte(-1025) != 0) {
      byteReader.position--;
      lfoA = new Envelope();
      lfoA.decode(byteReader);
      lfoPhaseA = new Envelope();
      lfoPhaseA.decode(byteReader);
    }
    if (byteReader.readUnsignedByte(-1025) != 0) {
      byteReader.position--;
      lfoB = new Envelope();
      lfoB.decode(byteReader);
      lfoPhaseB = new Envelope();
      lfoPhaseB.decode(byteReader);
    }
    if (byteReader.readUnsignedByte(-1025) != 0) {
      byteReader.position--;
      sweepEnvelope = new Envelope();
      sweepEnvelope.decode(byteReader);
      sweepRate = new Envelope();
      sweepRate.decode(byteReader);
    }
    // Up to ten voice records are read, ending at a zero volume; only as many as voiceVolumes
    // holds (five) are stored, and the rest are consumed and discarded.
    for (int voice = 0; voice < 10; voice++) {
      int volume = byteReader.readSmart(-30);
      if (volume == 0) {
        break;
      }
      int pitch = byteReader.readSmartSigned(89);
      int delay = byteReader.readSmart(125);
      if (voice < voiceVolumes.length) {
        voiceVolumes[voice] = volume;
        voicePitch[voice] = pitch;
        voiceDelay[voice] = delay;
      }
    }

    echoDelay = byteReader.readSmart(-90);
    echoGain = byteReader.readSmart(115);
    totalLength = byteReader.readUnsignedShortBig((byte)76);
    this.startOffset = byteReader.readUnsignedShortBig((byte)-95);
    filter = new SynthFilter();
    filterSweep = new Envelope();
    filter.decode(byteReader, filterSweep);
  }

  /**
   * Entries are -1 or 1 from a fixed seed, so the noise is identical on every run.
   */
  private static int[] noiseTable = new int[32768];
  int startOffset;
  private Envelope envelopeB;
  private SynthFilter filter;
  private int[] voiceVolumes;
  private static int[] outputBuffer;
  private static int[] sineTable;
  private int[] voicePitch;
  private int[] voiceDelay;
  private Envelope lfoA;
  private static int[] voiceStepMin;
  private static int[] voiceDelaySamples;
  private static int[] voiceGain;
  int totalLength;
  private static int[] voiceStepScale;
  private static int[] voicePhase;
  private Envelope lfoPhaseB;
  private Envelope lfoB;

  static {
    Random random = new Random(0L);
    for (int index = 0; index < 32768; index++) {
      // Masking with 2 gives 0 or 2, and subtracting 1 gives -1 or 1.
      noiseTable[index] = (random.nextInt() & 2) - 1;
    }
    sineTable = new int[32768];
    for (int index = 0; index < 32768; index++) {
      // Dividing by 5215.19, which is about 32768/(2π), spreads one full sine cycle across the
      // table, scaled to ±16384.
      sineTable[index] = (int) (Math.sin(index / 5215.1903D) * 16384.0D);
    }
    // Initial capacity; synthesize replaces it with a larger array when length exceeds it.
    outputBuffer = new int[220500];
    voiceDelaySamples = new int[5];
    voiceStepScale = new int[5];
    voiceStepMin = new int[5];
    voicePhase = new int[5];
    voiceGain = new int[5];
  }

  public SoundSynthesizer() {
    echoGain = 100;
    startOffset = 0;
    voiceVolumes = new int[5];
    voiceDelay = new int[5];
    totalLength = 500;
    voicePitch = new int[5];
  }
}
