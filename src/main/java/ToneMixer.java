/**
 * Mixes an 8-bit SampleData into an int accumulation buffer at a chosen pitch, volume and loop
 * mode. position and pitchStep are fixed point with 8 fraction bits, so 256 means one source
 * sample per output sample. mixSamples walks the sample between loop and end boundaries and hands
 * each stretch to mixRemaining or mixRemainingReverse. Those run any volume ramp first, then pick
 * a stepped kernel for an exact one-sample step or an interpolating one otherwise. Every kernel
 * writes its resume position, and any ramped volume, back into the mixer, and advance repeats the
 * position, loop and ramp bookkeeping without writing output.
 */
final class ToneMixer extends SoundSource {

	private int position;

	private int pitchStep;
	
	private int volume;

	// Plays backwards with linear interpolation at a constant volume.
	private static final int mixBackwardInterpolated(int reserved, int spare,
			byte[] src, int[] dst, int srcOffset, int dstOffset, int volume,
			int unused, int dstEnd, int srcEnd, ToneMixer mixer, int step,
			int previousSample) {
		// Each output blends src[index-1] toward src[index] by the low 8 bits of srcOffset. The
		// result is scaled by 256 times volume, the same scale the stepped kernels reach by
		// shifting volume left 8.
		int stop;

		// The first loop runs only while index-1 stays at or above srcEnd's sample. With step
		// -256, srcOffset 1024 and srcEnd 256, the stop gives (-768) / (-256) = 3 outputs, at
		// offsets 1024, 768 and 512.
		if (step == 0
				|| (stop = dstOffset + (srcEnd + 256 - srcOffset + step) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int index = srcOffset >> 8;
			int sample = src[index - 1];
			dst[dstOffset++] += ((sample << 8) + (src[index] - sample) * (srcOffset & 255)) * volume;
			srcOffset += step;
		}

		// The second loop covers the last stretch down to srcOffset equal to srcEnd, where index-1
		// would fall below the boundary, so previousSample stands in for it. In the example,
		// srcOffset 256 gives one more output.
		if (step == 0
				|| (stop = dstOffset + (srcEnd - srcOffset + step) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			dst[dstOffset++] += ((previousSample << 8) + (src[srcOffset >> 8] - previousSample) * (srcOffset & 255)) * volume;
			srcOffset += step;
		}

		// Storing the offset lets the caller compare it with the loop start and reflect or wrap
		// it.
		mixer.position = srcOffset;

		// The next unwritten dst index; it is below dstEnd only when the source boundary stopped
		// mixing first.
		return dstOffset;
	}

	/**
	 * Synchronized like mixSamples and advance, so the count cannot change in the middle of a mix.
	 */
	final synchronized void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	// Plays backwards with linear interpolation while ramping the volume.
	private static final int mixBackwardInterpolatedWide(int reserved, int spare,
			byte[] src, int[] dst, int srcOffset, int dstOffset, int volume,
			int shift, int volumeStep, int unused, int dstEnd, int srcEnd,
			ToneMixer mixer, int step, int previousSample) {
		// Uses the same boundaries as the constant-volume backward kernel. Each output is the
		// interpolated value times volume, shifted right by shift, and volume grows by volumeStep
		// after every output.
		int stop;
		
		if (step == 0 || (stop = dstOffset + (srcEnd + 256 - srcOffset + step) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int index = srcOffset >> 8;
			int sample = src[index - 1];
			dst[dstOffset++] += ((sample << 8) + (src[index] - sample) * (srcOffset & 255)) * volume >> shift;
			volume += volumeStep;
			srcOffset += step;
		}

		if (step == 0 || (stop = dstOffset + (srcEnd - srcOffset + step) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			dst[dstOffset++] += ((previousSample << 8) + (src[srcOffset >> 8] - previousSample) * (srcOffset & 255)) * volume >> shift;
			volume += volumeStep;
			srcOffset += step;
		}

		// The ramped volume is written back so the next call continues the ramp where this one
		// stopped.
		mixer.volume = volume;
		mixer.position = srcOffset;

		return dstOffset;
	}

	// Plays forwards with linear interpolation at a constant volume.
	private static final int mixInterpolated(int reserved, int spare,
			byte[] src, int[] dst, int srcOffset, int dstOffset, int volume,
			int unused, int dstEnd, int srcEnd, ToneMixer mixer, int step,
			int nextSample) {
		// Blends src[index] toward src[index+1]. The -257 keeps index+1 inside the source: with
		// step 256, srcOffset 0 and srcEnd 1024 it gives 1023 / 256 = 3 outputs, reading up to
		// src[3].
		int stop;
		if (step == 0
				|| (stop = dstOffset + (srcEnd - srcOffset + step - 257) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int index = srcOffset >> 8;
			int sample = src[index];
			dst[dstOffset++] += ((sample << 8) + (src[index + 1] - sample) * (srcOffset & 255)) * volume;
			srcOffset += step;
		}

		// The outputs left before srcEnd have no next sample in range, so nextSample replaces it.
		// In the example, this adds one output at srcOffset 768.
		if (step == 0
				|| (stop = dstOffset + (srcEnd - srcOffset + step - 1) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int sample = src[srcOffset >> 8];
			dst[dstOffset++] += ((sample << 8) + (nextSample - sample) * (srcOffset & 255)) * volume;
			srcOffset += step;
		}

		mixer.position = srcOffset;

		return dstOffset;
	}

	/**
	 * Moves the play state on by numSamples outputs without mixing, following the same rules as
	 * mixSamples. An unfinished ramp changes volume linearly. A ramp that ends inside the span
	 * either snaps to targetVolume or, when targetVolume is Integer.MIN_VALUE, finishes the sound
	 * and cuts numSamples to the ramp length, so position stops where the sound ended.
	 */
	final synchronized void advance(int numSamples) {
		if (this.remaining > 0) {
			if (numSamples >= this.remaining) {
				if (this.targetVolume == Integer.MIN_VALUE) {
					finish((byte) -28);
					numSamples = this.remaining;
				} else {
					this.volume = this.targetVolume;
				}

				this.remaining = 0;
			} else {
				this.volume += this.volumeStep * numSamples;
				this.remaining -= numSamples;
			}
		}

		// A step of 256 over 100 samples adds 25600, which is 100 source samples; the loop rules
		// below then fold any overshoot back.
		this.position += this.pitchStep * numSamples;

		SampleData data = (SampleData) this.sound;

		int loopBegin = this.loopStart << 8;
		int loopEnd = this.loopEnd << 8;
		int maxPosition = data.samples.length << 8;

		int loopLen = loopEnd - loopBegin;
		// An empty or inverted loop range turns looping off, which also keeps the division and
		// modulo by loopLen below from dividing by zero.
		if (loopLen <= 0) {
			this.loopCount = 0;
		}

		// A negative loopCount loops forever.
		if (this.loopCount < 0) {
			if (this.pingPong) {
				if (this.pitchStep < 0) {
					if (this.position >= loopBegin) {
						return;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
				}

				while (true) {
					if (this.position < loopEnd) {
						return;
					}

					// Reflection mirrors the overshoot about the boundary and flips direction:
					// with loopEnd 4096, position 4200 becomes 3991 and pitchStep changes sign.
					this.position = loopEnd + loopEnd - 1 - this.position;
					this.pitchStep = -this.pitchStep;

					if (this.position >= loopBegin) {
						return;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
				}
			} else {
				if (this.pitchStep < 0) {
					if (this.position >= loopBegin) {
						return;
					}

					// Without ping-pong, the overshoot wraps modulo the loop length, so position
					// lands back inside the loop however many times it passed the boundary.
					this.position = loopEnd - 1 - (loopEnd - 1 - this.position)
							% loopLen;
				} else {
					if (this.position < loopEnd) {
						return;
					}

					this.position = loopBegin + (this.position - loopBegin)
							% loopLen;
				}
				return;
			}
		} else if (this.loopCount > 0) {
			if (this.pingPong) {
				if (this.pitchStep < 0) {
					if (this.position >= loopBegin) {
						return;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
					--this.loopCount;
					if (this.loopCount == 0) {
						if (this.pitchStep < 0) {
							if (this.position < 0) {
								this.position = 0;
								finish((byte) -28);
							}
						} else {
							if (this.position >= maxPosition) {
								this.position = maxPosition - 1;
								finish((byte) -28);
							}
						}
						return;
					}
				}

				while (true) {
					if (this.position < loopEnd) {
						return;
					}

					this.position = loopEnd + loopEnd - 1 - this.position;
					this.pitchStep = -this.pitchStep;
					--this.loopCount;
					if (this.loopCount == 0) {
						break;
					}

					if (this.position >= loopBegin) {
						return;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
					--this.loopCount;
					if (this.loopCount == 0) {
						break;
					}
				}
			} else {
				if (this.pitchStep < 0) {
					if (this.position >= loopBegin) {
						return;
					}

					int count = (loopEnd - 1 - this.position) / loopLen;
					if (count < this.loopCount) {
						this.position += loopLen * count;
						this.loopCount -= count;
						return;
					}

					this.position += loopLen * this.loopCount;
				} else {
					if (this.position < loopEnd) {
						return;
					}

					// count is the number of whole loop lengths past loopBegin. With loopBegin
					// 256, loopEnd 1280 and position 3000 it is 2744 / 1024 = 2, so loopCount 5
					// leaves position 952 and 3 loops. With loopCount 2 all loops are used, and
					// play continues toward the sample end.
					int count = (this.position - loopBegin) / loopLen;
					if (count < this.loopCount) {
						this.position -= loopLen * count;
						this.loopCount -= count;
						return;
					}

					this.position -= loopLen * this.loopCount;
				}

				this.loopCount = 0;
			}
		}

		// Once looping is over, passing either end of the sample clamps position inside it and
		// finishes the sound.
		if (this.pitchStep < 0) {
			if (this.position < 0) {
				this.position = 0;
				finish((byte) -28);
			}
		} else {
			if (this.position >= maxPosition) {
				this.position = maxPosition - 1;
				finish((byte) -28);
			}
		}
	}

	/**
	 * Mixes forward from position toward srcEnd, with mixLen used as the end index in dst and
	 * phaseIncrement as the sample after srcEnd. Any ramp left in remaining is mixed first with
	 * the ramping kernels, which take the volumeRamp field as their right shift.
	 */
	private final int mixRemaining(int[] dst, int dstOffset, int srcEnd,
			int mixLen, int phaseIncrement) {
		if (this.remaining > 0) {
			int rampEnd = dstOffset + this.remaining;
			if (rampEnd > mixLen) {
				rampEnd = mixLen;
			}

			// Adding the start offset now and subtracting the new offset afterwards cuts remaining
			// by the samples written. For example, remaining 100 with a start of 40 and a stop at
			// 90 leaves 50.
			this.remaining += dstOffset;

			// The stepped kernel is used only for an exact one-sample step that starts on a whole
			// sample, where no interpolation is needed.
			if (this.pitchStep == 256 && (this.position & 255) == 0) {
				dstOffset = mixSteppedWide(
						((SampleData) this.sound).samples, dst,
						this.position, dstOffset,
						this.volume, this.volumeRamp,
						this.volumeStep, 0, rampEnd, srcEnd, this);
			} else {
				dstOffset = mixInterpolatedWide(0, 0,
						((SampleData) this.sound).samples, dst,
						this.position, dstOffset,
						this.volume, this.volumeRamp,
						this.volumeStep, 0, rampEnd, srcEnd, this,
						this.pitchStep, phaseIncrement);
			}

			this.remaining -= dstOffset;

			// A nonzero remainder means the kernel stopped at the end of dst or at srcEnd, so the
			// constant-volume part waits for the next call.
			if (this.remaining != 0) {
				return dstOffset;
			}

			// An Integer.MIN_VALUE target marks a fade-out: the sound finishes, and mixLen is
			// returned so the caller treats the buffer as filled.
			if (this.targetVolume == Integer.MIN_VALUE) {
				finish((byte) -28);
				return mixLen;
			}

			// Otherwise the ramp lands exactly on targetVolume, and mixing continues at that
			// constant volume.
			this.volume = this.targetVolume;
		}
		
		if (this.pitchStep == 256 && (this.position & 255) == 0) {
			dstOffset = mixStepped(((SampleData) this.sound).samples,
					dst, this.position, dstOffset, this.volume, 0,
					mixLen, srcEnd, this);
		} else {
			dstOffset = mixInterpolated(0, 0,
					((SampleData) this.sound).samples, dst,
					this.position, dstOffset, this.volume, 0, mixLen, srcEnd, this,
					this.pitchStep, phaseIncrement);
		}
		return dstOffset;
	}

	// The pitch is a percentage of the sample's own rate.
	static final ToneMixer fromSample(SampleData sample, int pitch, int volume) {
		// Returns null for a missing or empty sample array. The step is the sample rate times 256
		// times pitch, divided by 100 times the output rate, and the 256L forces long arithmetic.
		// A sample at 11025 with pitch 100 and an output rate of 22050 gives 128, half a source
		// sample per output.
		if (sample.samples != null && sample.samples.length != 0) {
			return new ToneMixer(sample,
					(int) (sample.sampleRate * 256L * pitch / (100 * SoundSystem.sampleRate)), volume);
		}
		return null;
	}

	/**
	 * loopStart and loopEnd are whole sample indexes copied from the sample; the mixing code
	 * shifts them left 8 before comparing them with position.
	 */
	private int loopStart;
	private int volumeStep;
	/**
	 * Passed to the ramping kernels as the right shift applied to each output.
	 */
	private int volumeRamp;
	/**
	 * Output samples left in the current volume ramp, 0 when no ramp is active.
	 */
	private int remaining;
	/**
	 * Integer.MIN_VALUE means the sound finishes when the ramp ends, instead of holding a volume.
	 */
	private int targetVolume;
	/**
	 * Negative loops forever and 0 plays straight through. A positive value is the number of
	 * wraps, or ping-pong reflections, still allowed.
	 */
	private int loopCount;
	private boolean pingPong;
	private int loopEnd;

	// Plays forwards with linear interpolation while ramping the volume.
	private static final int mixInterpolatedWide(int reserved, int spare,
			byte[] src, int[] dst, int srcOffset, int dstOffset, int volume,
			int shift, int volumeStep, int unused, int dstEnd, int srcEnd,
			ToneMixer mixer, int step, int nextSample) {
		int stop;
		if (step == 0 || (stop = dstOffset + (srcEnd - srcOffset + step - 257) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int index = srcOffset >> 8;
			int sample = src[index];
			dst[dstOffset++] += ((sample << 8) + (src[index + 1] - sample) * (srcOffset & 255)) * volume >> shift;
			volume += volumeStep;
			srcOffset += step;
		}

		if (step == 0
				|| (stop = dstOffset + (srcEnd - srcOffset + step - 1) / step) > dstEnd) {
			stop = dstEnd;
		}

		while (dstOffset < stop) {
			int sample = src[srcOffset >> 8];
			dst[dstOffset++] += ((sample << 8) + (nextSample - sample) * (srcOffset & 255)) * volume >> shift;
			volume += volumeStep;
			srcOffset += step;
		}

		// Volume and position are stored so a later call resumes the ramp and the read point.
		mixer.volume = volume;
		mixer.position = srcOffset;

		return dstOffset;
	}

	/**
	 * Also cancels any active ramp, so later mixes hold this volume instead of stepping toward
	 * targetVolume.
	 */
	final synchronized void setVolume(int volume) {
		this.volume = volume;
		this.remaining = 0;
	}

	final boolean isFinished() {
		return isDone(true);
	}

	/**
	 * Estimates a level from 0 to 255 using three times the magnitude of volume. With no loops it
	 * falls linearly as position moves through the sample, so volume 100 halfway through gives 300
	 * - 150 = 150. Finite loops reduce it by loopStart's share of the sample, and infinite loops
	 * leave it unreduced.
	 */
	final int currentLevel() {
		int publicVolume = Math.abs(this.volume * 3);
		if (this.loopCount == 0) {
			publicVolume -= publicVolume * this.position
					/ (((SampleData) this.sound).samples.length << 8);
		} else if (this.loopCount >= 0) {
			publicVolume -= publicVolume * this.loopStart
					/ ((SampleData) this.sound).samples.length;
		}
		if (publicVolume > 255) {
			publicVolume = 255;
		}

		return publicVolume;
	}

	/**
	 * Backward counterpart of mixRemaining: it mixes from position down to srcEnd, uses
	 * phaseIncrement as the sample below srcEnd, and takes the stepped kernels only for a step of
	 * -256.
	 */
	private final int mixRemainingReverse(int[] dst, int dstOffset, int srcEnd,
			int mixLen, int phaseIncrement) {
		if (this.remaining > 0) {
			int rampEnd = dstOffset + this.remaining;
			if (rampEnd > mixLen) {
				rampEnd = mixLen;
			}

			this.remaining += dstOffset;

			if (this.pitchStep == -256 && (this.position & 255) == 0) {
				dstOffset = mixBackwardSteppedWide(
						((SampleData) this.sound).samples, dst,
						this.position, dstOffset,
						this.volume, this.volumeRamp,
						this.volumeStep, 0, rampEnd, srcEnd, this);
			} else {
				dstOffset = mixBackwardInterpolatedWide(0, 0,
						((SampleData) this.sound).samples, dst,
						this.position, dstOffset,
						this.volume, this.volumeRamp,
						this.volumeStep, 0, rampEnd, srcEnd, this,
						this.pitchStep, phaseIncrement);
			}
			this.remaining -= dstOffset;

			if (this.remaining != 0) {
				return dstOffset;
			}

			if (this.targetVolume == Integer.MIN_VALUE) {
				finish((byte) -28);
				return mixLen;
			}

			this.volume = this.targetVolume;
		}

		if (this.pitchStep == -256 && (this.position & 255) == 0) {
			return mixBackwardStepped(((SampleData) this.sound).samples,
					dst, this.position, dstOffset, this.volume, 0, mixLen, srcEnd, this);
		}

		return mixBackwardInterpolated(0, 0,
				((SampleData) this.sound).samples, dst,
				this.position, dstOffset, this.volume, 0, mixLen, srcEnd, this,
				this.pitchStep, phaseIncrement);
	}

	/**
	 * Adds up to mixLen outputs into dst from dstStart and returns 1. It returns 0 after only
	 * advancing when the sound is silent and no ramp will make it audible. Each stretch is mixed
	 * up to a loop boundary; if that boundary is not reached the buffer is full and the method
	 * returns, otherwise position is reflected or wrapped and mixing continues.
	 */
	final synchronized int mixSamples(int[] dst, int dstStart, int mixLen) {
		if (this.volume == 0
				&& (this.remaining == 0 || this.targetVolume == 0 || this.targetVolume == Integer.MIN_VALUE)) {
			advance(mixLen);
			return 0;
		}
		SampleData data = (SampleData) this.sound;

		int loopBegin = this.loopStart << 8;
		int loopEnd = this.loopEnd << 8;
		int maxPosition = data.samples.length << 8;

		int loopLen = loopEnd - loopBegin;
		if (loopLen <= 0) {
			this.loopCount = 0;
		}

		int dstOffset = dstStart;
		// dstEnd is an absolute index in dst, which the helpers receive as mixLen.
		int dstEnd = mixLen + dstStart;

		if (this.loopCount < 0) {
			if (this.pingPong) {
				if (this.pitchStep < 0) {
					// Going backward in ping-pong, the neighbour used past loopBegin is
					// samples[loopStart], where the reflection lands.
					dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
							dstEnd, data.samples[this.loopStart]);

					if (this.position >= loopBegin) {
						return 1;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
				}

				while (true) {
					// Going forward in ping-pong, the neighbour is samples[loopEnd - 1], where the
					// reflection turns back.
					dstOffset = mixRemaining(dst, dstOffset, loopEnd, dstEnd, data.samples[this.loopEnd - 1]);
					
					if (this.position < loopEnd) {
						return 1;
					}

					this.position = loopEnd + loopEnd - 1 - this.position;
					this.pitchStep = -this.pitchStep;

					dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
							dstEnd, data.samples[this.loopStart]);

					if (this.position >= loopBegin) {
						return 1;
					}

					this.position = loopBegin + loopBegin - 1 - this.position;
					this.pitchStep = -this.pitchStep;
				}
			} else {
				if (this.pitchStep < 0) {
					while (true) {
						// A plain backward loop wraps to the loop end, so its neighbour is
						// samples[loopEnd - 1]; the forward case wraps to the start and uses
						// samples[loopStart].
						dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
								dstEnd, data.samples[this.loopEnd - 1]);

						if (this.position >= loopBegin) {
							return 1;
						}

						this.position = loopEnd - 1 - (loopEnd - 1 - this.position)
								% loopLen;
					}
				} else {
					while (true) {
						dstOffset = mixRemaining(dst, dstOffset, loopEnd, dstEnd, data.samples[this.loopStart]);
						
						if (this.position < loopEnd) {
							return 1;
						}

						this.position = loopBegin + (this.position - loopBegin)
								% loopLen;
					}
				}
			}
		} else {
			// Finite loops decrement loopCount at each reflection or wrap. When it reaches 0,
			// control leaves this block and plays on to the sample end.
			loops: if (this.loopCount > 0) {
				if (this.pingPong) {
					if (this.pitchStep < 0) {
						dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
								dstEnd, data.samples[this.loopStart]);

						if (this.position >= loopBegin) {
							return 1;
						}

						this.position = loopBegin + loopBegin - 1 - this.position;
						this.pitchStep = -this.pitchStep;
						--this.loopCount;
						if (this.loopCount == 0) {
							break loops;
						}
					}

					while (true) {
						dstOffset = mixRemaining(dst, dstOffset, loopEnd, dstEnd, data.samples[this.loopEnd - 1]);
						
						if (this.position < loopEnd) {
							return 1;
						}

						this.position = loopEnd + loopEnd - 1 - this.position;
						this.pitchStep = -this.pitchStep;
						--this.loopCount;
						if (this.loopCount == 0) {
							break;
						}

						dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
								dstEnd, data.samples[this.loopStart]);

						if (this.position >= loopBegin) {
							return 1;
						}

						this.position = loopBegin + loopBegin - 1 - this.position;
						this.pitchStep = -this.pitchStep;
						--this.loopCount;
						if (this.loopCount == 0) {
							break;
						}
					}
				} else {
					if (this.pitchStep < 0) {
						while (true) {
							dstOffset = mixRemainingReverse(dst, dstOffset, loopBegin,
									dstEnd, data.samples[this.loopEnd - 1]);

							if (this.position >= loopBegin) {
								return 1;
							}

							// count is the number of whole wraps that bring position back into the
							// loop. When it covers all remaining loops, the leftover is applied
							// and looping stops.
							int count = (loopEnd - 1 - this.position) / loopLen;
							if (count >= this.loopCount) {
								this.position += loopLen * this.loopCount;
								this.loopCount = 0;
								break;
							}

							this.position += loopLen * count;
							this.loopCount -= count;
						}
					} else {
						while (true) {
							dstOffset = mixRemaining(dst, dstOffset, loopEnd, dstEnd, data.samples[this.loopStart]);
							
							if (this.position < loopEnd) {
								return 1;
							}

							int count = (this.position - loopBegin) / loopLen;
							if (count >= this.loopCount) {
								this.position -= loopLen * this.loopCount;
								this.loopCount = 0;
								break;
							}

							this.position -= loopLen * count;
							this.loopCount -= count;
						}
					}
				}
			}
		}

		// The last stretch runs to the sample's start or end with 0 as the neighbour. Overshooting
		// either end clamps position and finishes the sound.
		if (this.pitchStep < 0) {
			mixRemainingReverse(dst, dstOffset, 0, dstEnd, 0);
			
			if (this.position < 0) {
				this.position = 0;
				finish((byte) -28);
			}
		} else {
			mixRemaining(dst, dstOffset, maxPosition, dstEnd, 0);
			
			if (this.position >= maxPosition) {
				this.position = maxPosition - 1;
				finish((byte) -28);
			}
		}
		
		return 1;
	}

	// One source sample per output sample, played backwards while ramping the volume.
	private static final int mixBackwardSteppedWide(byte[] src, int[] dst, int srcOffset,
			int dstOffset, int volume, int shift, int volumeStep, int unused,
			int dstEnd, int srcEnd, ToneMixer mixer) {
		// Positions become whole indexes, and volume and volumeStep gain 8 bits. This keeps
		// fractional ramp precision and matches the 256 scale of the interpolating kernels.
		srcOffset >>= 8;
		srcEnd >>= 8;
		volume <<= 8;

		volumeStep <<= 8;

		int stop;
		// srcEnd is inclusive going backward: indexes 5 down to 2 give 4 outputs.
		if ((stop = dstOffset + srcOffset - (srcEnd - 1)) > dstEnd) {
			stop = dstEnd;
		}

		// Unrolled by four. Lowering stop by 3 keeps all four writes below the real stop, and the
		// loop after it writes the last one to three outputs; ten outputs split into 8 and 2.
		for (stop -= 3; dstOffset < stop; volume += volumeStep) {
			dst[dstOffset++] += volume * src[srcOffset--] >> shift;
			volume += volumeStep;

			dst[dstOffset++] += volume * src[srcOffset--] >> shift;
			volume += volumeStep;

			dst[dstOffset++] += volume * src[srcOffset--] >> shift;
			volume += volumeStep;

			dst[dstOffset++] += volume * src[srcOffset--] >> shift;
		}

		for (stop += 3; dstOffset < stop; volume += volumeStep) {
			dst[dstOffset++] += volume * src[srcOffset--] >> shift;
		}

		// Volume is stored without the 8 extra bits.
		mixer.volume = volume >> 8;
		mixer.position = srcOffset << 8;

		return dstOffset;
	}

	/**
	 * Starts at the first sample with no ramp; loopCount keeps its default of 0 until setLoopCount
	 * is called.
	 */
	private ToneMixer(SampleData sample, int pitch, int volume) {
		super();
		this.sound = sample;
		this.loopStart = sample.loopStart;
		this.loopEnd = sample.loopEnd;
		this.pingPong = sample.pingPong;
		this.pitchStep = pitch;
		this.volume = volume;
		this.position = 0;
	}

	// One source sample per output sample, played backwards at a constant volume.
	private static final int mixBackwardStepped(byte[] src, int[] dst, int srcOffset,
			int dstOffset, int volume, int unused, int dstEnd, int srcEnd, ToneMixer mixer) {
		srcOffset >>= 8;
		srcEnd >>= 8;
		volume <<= 8;

		int stop;
		if ((stop = dstOffset + srcOffset - (srcEnd - 1)) > dstEnd) {
			stop = dstEnd;
		}

		for (stop -= 3; dstOffset < stop;) {
			dst[dstOffset++] += src[srcOffset--] * volume;
			dst[dstOffset++] += src[srcOffset--] * volume;
			dst[dstOffset++] += src[srcOffset--] * volume;
			dst[dstOffset++] += src[srcOffset--] * volume;
		}

		for (stop += 3; dstOffset < stop;) {
			dst[dstOffset++] += src[srcOffset--] * volume;
		}

		// srcOffset ends one below the last sample read. With srcEnd index 2 the stored position
		// is 1 << 8, which the caller sees as past the boundary.
		mixer.position = srcOffset << 8;

		return dstOffset;
	}

	// One source sample per output sample, played forwards while ramping the volume.
	private static final int mixSteppedWide(byte[] src, int[] dst, int srcOffset, int dstOffset,
			int volume, int shift, int volumeStep, int unused, int dstEnd, int srcEnd, ToneMixer mixer) {
		int sampleOffset = srcOffset >> 8;
		int sampleEnd = srcEnd >> 8;
		int volumeAccum = volume << 8;
		volumeStep <<= 8;

		int stop;
		// srcEnd is exclusive going forward: indexes 2 to 5 give 3 outputs, reading 2, 3 and 4.
		if ((stop = dstOffset + sampleEnd - sampleOffset) > dstEnd) {
			stop = dstEnd;
		}

		stop -= 3;
		while (dstOffset < stop) {
			dst[dstOffset++] += volumeAccum * src[sampleOffset++] >> shift;
			volumeAccum += volumeStep;
			dst[dstOffset++] += volumeAccum * src[sampleOffset++] >> shift;
			volumeAccum += volumeStep;
			dst[dstOffset++] += volumeAccum * src[sampleOffset++] >> shift;
			volumeAccum += volumeStep;
			dst[dstOffset++] += volumeAccum * src[sampleOffset++] >> shift;
			volumeAccum += volumeStep;
		}

		stop += 3;
		while (dstOffset < stop) {
			dst[dstOffset++] += volumeAccum * src[sampleOffset++] >> shift;
			volumeAccum += volumeStep;
		}

		// Volume is stored without its 8 extra bits, and position points at the first unread
		// sample.
		mixer.volume = volumeAccum >> 8;
		mixer.position = sampleOffset << 8;
		return dstOffset;
	}

	// One source sample per output sample, played forwards at a constant volume.
	private static final int mixStepped(byte[] src, int[] dst,
			int srcOffset, int dstOffset, int volume, int unused, int dstEnd,
			int srcEnd, ToneMixer mixer) {
		srcOffset >>= 8;
		srcEnd >>= 8;
		volume <<= 8;

		int stop;
		if ((stop = dstOffset + srcEnd - srcOffset) > dstEnd) {
			stop = dstEnd;
		}

		for (stop -= 3; dstOffset < stop;) {
			dst[dstOffset++] += src[srcOffset++] * volume;
			dst[dstOffset++] += src[srcOffset++] * volume;
			dst[dstOffset++] += src[srcOffset++] * volume;
			dst[dstOffset++] += src[srcOffset++] * volume;
		}

		for (stop += 3; dstOffset < stop;) {
			dst[dstOffset++] += src[srcOffset++] * volume;
		}

		// The stored position is the first unread sample, which equals srcEnd when the source
		// boundary was reached.
		mixer.position = srcOffset << 8;

		return dstOffset;
	}
}
