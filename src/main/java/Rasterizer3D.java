/**
 * Draws triangles into the pixel array inherited from Raster2 in one of three ways: one flat
 * color, shading looked up in a 65536-entry RGB palette, or perspective-correct textures. Each
 * triangle routine finds the topmost vertex, walks two edges downward in 16.16 fixed point, clips
 * rows to the viewport and passes each row to a span writer. That writer clamps x when clipEdges
 * is set and blends by alpha when alpha is nonzero. All of this state is static and shared. Row
 * offsets, center and clip bounds come from setViewport, setViewportToClip or setViewCenter. The
 * palette comes from setBrightness, textures from setTextureSource and clipEdges from
 * computeEdgeClipping, so all of these run before drawing.
 */
final class Rasterizer3D extends Raster2 {
    /**
     * Index of the first pixel of each viewport row within Raster2.pixels. When setViewport builds
     * it, each entry is (top + row) * canvasWidth + left. Triangle routines look up only the first
     * visible row here and reach later rows by adding canvasWidth, so that first row must lie in
     * [0, length).
     */
    private static int[] rowOffsets;
    /**
     * Set for each textured triangle from the texture provider. When true, drawTextureSpan stores
     * every texel. When false, a texel that is 0 after the shade shift leaves the destination
     * pixel unchanged.
     */
    private static boolean opaqueTexture;
    /**
     * Row, relative to the viewport top, that acts as the projection origin. drawTexturedTriangle
     * subtracts it from the first drawn row before evaluating the texture plane equations. Set by
     * centerView and setViewCenter.
     */
    static int centerY;
    /**
     * Width of the viewport in pixels (right minus left). Spans are clamped to [0, viewportWidth)
     * when clipEdges is set, and computeEdgeClipping compares vertex x against it.
     */
    static int viewportWidth;

    // Fills the HSL palette for hues [start, end) with the given gamma.
    private static final void buildPalette(double brightness, int start, int end) {
        // The requested gamma is shifted by a random amount in [-0.015, 0.015), so two rebuilds
        // with the same brightness differ slightly; brightness 0.8 gives a gamma between 0.785 and
        // 0.815. Each of the 128 lightness levels of every code in [start, end) is converted from
        // HSL to RGB and then passed through adjustBrightness.
        double gamma = brightness + (Math.random() * 0.03 - 0.015);
        // Entries are grouped 128 per code, so code c starts at c * 128. setBrightness passes 0
        // and 512, which fills 512 * 128 = 65536 entries, the whole palette.
        int index = start * 128;

        for (int hsl = start; hsl < end; hsl++) {
            // Bits 3 and up of the code pick one of 64 hue bins, and the added 1/128 puts the hue
            // in the middle of its bin. For example, code 8 gives 1/64 + 1/128, about 0.023.
            double hue = (hsl >> 3) / 64.0 + 0.0078125;
            // The low 3 bits pick one of 8 saturation bins, also centered. Saturation is therefore
            // at least 0.0625, and the gray case below is never taken for these codes.
            double saturation = (hsl & 7) / 8.0 + 0.0625;

            for (int level = 0; level < 128; level++) {
                // Lightness runs from 0 to 127/128. Channel values then stay at or above 0 and
                // below 1.0, so each channel scaled by 256 falls in 0..255 before packing.
                double lightness = level / 128.0;
                double red = lightness;
                double green = lightness;
                double blue = lightness;
                if (saturation != 0.0) {
                    // q is the highest and p (below) the lowest value any channel takes for this
                    // lightness and saturation. The formula for q changes at lightness 0.5, and
                    // both forms stay below 1 for the inputs built here.
                    double q;
                    if (lightness < 0.5) {
                        q = lightness * (1.0 + saturation);
                    } else {
                        q = lightness + saturation - lightness * saturation;
                    }

                    // p is the lowest channel value. For lightness 0.5 and saturation 0.5, q =
                    // 0.75 and p = 0.25.
                    double p = 2.0 * lightness - q;
                    // Red samples the hue a third of a turn ahead and blue a third behind, each
                    // wrapped back into [0, 1]. Green uses the hue itself.
                    double hueRed = hue + 0.3333333333333333;
                    if (hueRed > 1.0) {
                        hueRed -= 1.0;
                    }

                    double hueGreen = hue;
                    double hueBlue = hue - 0.3333333333333333;
                    if (hueBlue < 0.0) {
                        hueBlue += 1.0;
                    }

                    // Each channel follows the same piecewise ramp of its shifted hue. It rises
                    // from p to q over the first sixth, stays at q up to one half, falls back to p
                    // by two thirds, and is p after that. For hue 0.1 the ramp gives p + (q - p) *
                    // 0.6.
                    if (6.0 * hueRed < 1.0) {
                        red = p + (q - p) * 6.0 * hueRed;
                    } else if (2.0 * hueRed < 1.0) {
                        red = q;
                    } else if (3.0 * hueRed < 2.0) {
                        red = p + (q - p) * (0.6666666666666666 - hueRed) * 6.0;
                    } else {
                        red = p;
                    }

                    if (6.0 * hueGreen < 1.0) {
                        green = p + (q - p) * 6.0 * hueGreen;
                    } else if (2.0 * hueGreen < 1.0) {
                        green = q;
                    } else if (3.0 * hueGreen < 2.0) {
                        green = p + (q - p) * (0.6666666666666666 - hueGreen) * 6.0;
                    } else {
                        green = p;
                    }

                    if (6.0 * hueBlue < 1.0) {
                        blue = p + (q - p) * 6.0 * hueBlue;
                    } else if (2.0 * hueBlue < 1.0) {
                        blue = q;
                    } else if (3.0 * hueBlue < 2.0) {
                        blue = p + (q - p) * (0.6666666666666666 - hueBlue) * 6.0;
                    } else {
                        blue = p;
                    }
                }

                // Channels are scaled to 0..255, packed as red, green, blue bytes from high to
                // low, and gamma-corrected per channel.
                int rgb = adjustBrightness(((int) (red * 256.0) << 16) + ((int) (green * 256.0) << 8) + (int) (blue * 256.0), gamma);
                // A result of 0 is stored as 1, the lowest blue value, so no palette entry is
                // exactly 0.
                if (rgb == 0) {
                    rgb = 1;
                }

                palette[index++] = rgb;
            }
        }
    }

    /**
     * Draws a triangle from screen vertices (x1, y1), (x2, y2) and (x3, y3), interpolating
     * per-vertex shade values down the edges. Three reference points (tx, ty, tz) fix how the
     * texture is laid across the triangle's plane. Vertices may arrive in any order: the code
     * branches on which one is topmost and which is the middle, and calls drawTextureSpan for each
     * row with the left edge first.
     */
    static final void drawTexturedTriangle(
        int y1, int y2, int y3, int x1, int x2, int x3, int shade1, int shade2, int shade3, int tx1, int tx2, int tx3, int ty1, int ty2, int ty3, int tz1, int tz2, int tz3, int textureId
    ) {
        // When the provider returns no pixels for the texture, a shaded triangle is drawn instead.
        // It uses the texture's average color, combined with each vertex shade by adjustShade.
        int[] texels = textureProvider.getTexturePixels(textureId, (byte) -93);
        if (texels == null) {
            int averageColor = textureProvider.getAverageColor(-19385, textureId);
            drawShadedTriangle(
                y1,
                y2,
                y3,
                x1,
                x2,
                x3,
                adjustShade(averageColor, shade1),
                adjustShade(averageColor, shade2),
                adjustShade(averageColor, shade3)
            );
            return;
        }

        // smallTexture selects the addressing in drawTextureSpan: rows of 64 texels masked with
        // 4032 when true, rows of 128 masked with 16256 when false. Both flags are static, so they
        // hold for every span of this triangle until the next textured triangle sets them.
        smallTexture = textureProvider.isSmallTexture(9517, textureId);
        opaqueTexture = textureProvider.isOpaque(textureId, -10535);
        // Two edge vectors of the texture reference triangle: a runs from point 2 to point 1, and
        // b from point 1 to point 3.
        int ax = tx1 - tx2;
        int ay = ty1 - ty2;
        int az = tz1 - tz2;
        int bx = tx3 - tx1;
        int by = ty3 - ty1;
        int bz = tz3 - tz1;
        // Cross products of the edge vectors with point 1 turn u, v and w into linear functions of
        // screen position, each of the form base + stepX * x + stepY * y. drawTextureSpan divides
        // u and v by w to get texture coordinates. The x steps are shifted 3 bits further than the
        // y steps, so they hold the change over 8 pixels, matching the span writer's 8-pixel
        // blocks.
        int uBase = bx * ty1 - by * tx1 << 14;
        int uStepX = by * tz1 - bz * ty1 << 8;
        int uStepY = bz * tx1 - bx * tz1 << 5;
        int vBase = ax * ty1 - ay * tx1 << 14;
        int vStepX = ay * tz1 - az * ty1 << 8;
        int vStepY = az * tx1 - ax * tz1 << 5;
        int wBase = ay * bx - ax * by << 14;
        int wStepX = az * by - ay * bz << 8;
        int wStepY = ax * bz - az * bx << 5;
        // Edge slopes are the change in x per row, in 16.16 fixed point; shade slopes use the same
        // scale. A horizontal edge keeps slope 0, which avoids dividing by zero, since such an
        // edge spans no rows. Example: x1 = 10, y1 = 0, x2 = 30, y2 = 10 gives (20 << 16) / 10 =
        // 131072, two pixels per row.
        int xStep12 = 0;
        int shadeStep12 = 0;
        if (y2 != y1) {
            xStep12 = (x2 - x1 << 16) / (y2 - y1);
            shadeStep12 = (shade2 - shade1 << 16) / (y2 - y1);
        }

        int xStep23 = 0;
        int shadeStep23 = 0;
        if (y3 != y2) {
            xStep23 = (x3 - x2 << 16) / (y3 - y2);
            shadeStep23 = (shade3 - shade2 << 16) / (y3 - y2);
        }

        int xStep31 = 0;
        int shadeStep31 = 0;
        if (y3 != y1) {
            // The edge between vertices 3 and 1 is computed from 3 toward 1. The slope is the same
            // in either direction, so it serves walks that start at either end.
            xStep31 = (x1 - x3 << 16) / (y1 - y3);
            shadeStep31 = (shade1 - shade3 << 16) / (y1 - y3);
        }

        // Vertex 1 is topmost (ties allowed). If it is at or below the last viewport row nothing
        // is visible. Otherwise the other two rows are clamped to viewportHeight so the loops stop
        // at the bottom of the viewport.
        if (y1 <= y2 && y1 <= y3) {
            if (y1 >= viewportHeight) {
                return;
            }

            if (y2 > viewportHeight) {
                y2 = viewportHeight;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            // Here vertex 2 is the middle vertex. The long edge 1-3 runs the whole height, edge
            // 1-2 covers the upper rows and edge 2-3 the lower ones. Otherwise vertex 3 is the
            // middle vertex.
            if (y2 < y3) {
                int xA;
                // xA follows edge 1-2 and xB follows the long edge 1-3, both starting at vertex 1
                // in 16.16 form. Shades are carried alongside at the same scale.
                int xB = xA = x1 << 16;
                int shadeA;
                int shadeB = shadeA = shade1 << 16;
                // A top vertex above the viewport advances each edge by -y1 rows, so drawing
                // starts on row 0. For y1 = -5 and an edge slope of two pixels per row, that edge
                // starts 10 pixels further along.
                if (y1 < 0) {
                    xB -= xStep31 * y1;
                    xA -= xStep12 * y1;
                    shadeB -= shadeStep31 * y1;
                    shadeA -= shadeStep12 * y1;
                    y1 = 0;
                }

                // The short lower edge starts at vertex 2. It is advanced the same way if vertex 2
                // is also above row 0.
                int xC = x2 << 16;
                int shadeC = shade2 << 16;
                if (y2 < 0) {
                    xC -= xStep23 * y2;
                    shadeC -= shadeStep23 * y2;
                    y2 = 0;
                }

                // u, v and w are evaluated at the first drawn row, measured from centerY. Each row
                // then adds the y steps, and drawTextureSpan adds the x part for each span start.
                int rowY = y1 - centerY;
                int u = uBase + uStepY * rowY;
                int v = vBase + vStepY * rowY;
                int w = wBase + wStepY * rowY;
                // Decides which edge lies on the left. Both edges start at vertex 1, so a smaller
                // slope on the long edge puts it to the left of edge 1-2. With a flat top (y1 ==
                // y2), edge 1-2 has no rows and edge 2-3 is compared instead. The span writer
                // returns at once when start x is not below end x, so the wrong order would draw
                // nothing.
                if (y1 != y2 && xStep31 < xStep12 || y1 == y2 && xStep31 > xStep23) {
                    // Row counts come from the clamped y values. Loops written as --n >= 0 run n
                    // times and draw nothing when n is 0 or negative.
                    int lowerRows = y3 - y2;
                    int upperRows = y2 - y1;
                    // Only the first row's offset is looked up; each later row adds canvasWidth.
                    int offset = rowOffsets[y1];

                    while (--upperRows >= 0) {
                        // Spans take x as whole pixels and shade with 8 fractional bits (the 16.16
                        // value shifted right by 8).
                        drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                        xB += xStep31;
                        xA += xStep12;
                        shadeB += shadeStep31;
                        shadeA += shadeStep12;
                        offset += Raster2.canvasWidth;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }

                    // Below vertex 2, the right side switches from edge 1-2 to edge 2-3 while the
                    // long edge continues.
                    while (--lowerRows >= 0) {
                        drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16, shadeB >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
                        xB += xStep31;
                        xC += xStep23;
                        shadeB += shadeStep31;
                        shadeC += shadeStep23;
                        offset += Raster2.canvasWidth;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }

                    return;
                }

                // Mirror of the branch above: the long edge is on the right, so it supplies the
                // span end.
                int lowerRows = y3 - y2;
                int upperRows = y2 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep31;
                    xA += xStep12;
                    shadeB += shadeStep31;
                    shadeA += shadeStep12;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                while (--lowerRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16, shadeC >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep31;
                    xC += xStep23;
                    shadeB += shadeStep31;
                    shadeC += shadeStep23;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                return;
            }

            // Vertex 3 is the middle vertex (or level with vertex 2). Edge 1-2 now runs the full
            // height, edge 1-3 covers the upper rows and edge 3-2 the lower ones.
            int xA;
            int xB = xA = x1 << 16;
            int shadeA;
            int shadeB = shadeA = shade1 << 16;
            if (y1 < 0) {
                xB -= xStep31 * y1;
                xA -= xStep12 * y1;
                shadeB -= shadeStep31 * y1;
                shadeA -= shadeStep12 * y1;
                y1 = 0;
            }

            // xC starts at vertex 3 and follows edge 3-2 for the lower rows.
            int xC = x3 << 16;
            int shadeC = shade3 << 16;
            if (y3 < 0) {
                xC -= xStep23 * y3;
                shadeC -= shadeStep23 * y3;
                y3 = 0;
            }

            int rowY = y1 - centerY;
            int u = uBase + uStepY * rowY;
            int v = vBase + vStepY * rowY;
            int w = wBase + wStepY * rowY;
            // Edge 1-3 is on the left when its slope is smaller than that of the long edge 1-2.
            // With a flat top (y1 == y3), edge 3-2 is compared with edge 1-2 instead, because both
            // end at vertex 2.
            if (y1 != y3 && xStep31 < xStep12 || y1 == y3 && xStep23 > xStep12) {
                int lowerRows = y2 - y3;
                int upperRows = y3 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep31;
                    xA += xStep12;
                    shadeB += shadeStep31;
                    shadeA += shadeStep12;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                // Lower part: edge 3-2 replaces edge 1-3 on the left, and the long edge 1-2 stays
                // on the right.
                while (--lowerRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16, shadeC >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xC += xStep23;
                    xA += xStep12;
                    shadeC += shadeStep23;
                    shadeA += shadeStep12;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                return;
            }

            // Mirror case: the long edge 1-2 is on the left and the short edges are on the right.
            int lowerRows = y2 - y3;
            int upperRows = y3 - y1;
            int offset = rowOffsets[y1];

            while (--upperRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                xB += xStep31;
                xA += xStep12;
                shadeB += shadeStep31;
                shadeA += shadeStep12;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            while (--lowerRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16, shadeA >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
                xC += xStep23;
                xA += xStep12;
                shadeC += shadeStep23;
                shadeA += shadeStep12;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            return;
        }

        // Vertex 2 is strictly topmost: the first test failed and y2 <= y3, which forces y2 < y1.
        // The same clamps and walks follow, with the vertex roles rotated.
        if (y2 <= y3) {
            if (y2 >= viewportHeight) {
                return;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            if (y1 > viewportHeight) {
                y1 = viewportHeight;
            }

            // Vertex 3 is the middle vertex. Edge 2-1 runs the full height, edge 2-3 covers the
            // upper rows and edge 3-1 the lower rows.
            if (y3 < y1) {
                int xA;
                int xB = xA = x2 << 16;
                int shadeA;
                int shadeB = shadeA = shade2 << 16;
                // Clipping at the top mirrors the vertex-1 case, with both edges starting at
                // vertex 2.
                if (y2 < 0) {
                    xB -= xStep12 * y2;
                    xA -= xStep23 * y2;
                    shadeB -= shadeStep12 * y2;
                    shadeA -= shadeStep23 * y2;
                    y2 = 0;
                }

                int xC = x3 << 16;
                int shadeC = shade3 << 16;
                if (y3 < 0) {
                    xC -= xStep31 * y3;
                    shadeC -= shadeStep31 * y3;
                    y3 = 0;
                }

                // The texture plane is evaluated at vertex 2's row, which is the first row drawn.
                int rowY = y2 - centerY;
                int u = uBase + uStepY * rowY;
                int v = vBase + vStepY * rowY;
                int w = wBase + wStepY * rowY;
                // The long edge 2-1 is on the left when its slope is below edge 2-3's. With a flat
                // top (y2 == y3), it is compared with edge 3-1 instead, since both meet at vertex
                // 1.
                if (y2 != y3 && xStep12 < xStep23 || y2 == y3 && xStep12 > xStep31) {
                    int lowerRows = y1 - y3;
                    int upperRows = y3 - y2;
                    int offset = rowOffsets[y2];

                    while (--upperRows >= 0) {
                        drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                        xB += xStep12;
                        xA += xStep23;
                        shadeB += shadeStep12;
                        shadeA += shadeStep23;
                        offset += Raster2.canvasWidth;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }

                    while (--lowerRows >= 0) {
                        drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16, shadeB >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
                        xB += xStep12;
                        xC += xStep31;
                        shadeB += shadeStep12;
                        shadeC += shadeStep31;
                        offset += Raster2.canvasWidth;
                        u += uStepY;
                        v += vStepY;
                        w += wStepY;
                    }

                    return;
                }

                // Mirror: the long edge is on the right.
                int lowerRows = y1 - y3;
                int upperRows = y3 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep12;
                    xA += xStep23;
                    shadeB += shadeStep12;
                    shadeA += shadeStep23;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                while (--lowerRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16, shadeC >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep12;
                    xC += xStep31;
                    shadeB += shadeStep12;
                    shadeC += shadeStep31;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                return;
            }

            // Vertex 1 is the middle vertex (y1 <= y3). Edge 2-3 runs the full height, edge 2-1
            // covers the upper rows and edge 1-3 the lower ones.
            int xA;
            int xB = xA = x2 << 16;
            int shadeA;
            int shadeB = shadeA = shade2 << 16;
            if (y2 < 0) {
                xB -= xStep12 * y2;
                xA -= xStep23 * y2;
                shadeB -= shadeStep12 * y2;
                shadeA -= shadeStep23 * y2;
                y2 = 0;
            }

            // xC starts at vertex 1 and follows edge 1-3 below it.
            int xC = x1 << 16;
            int shadeC = shade1 << 16;
            if (y1 < 0) {
                xC -= xStep31 * y1;
                shadeC -= shadeStep31 * y1;
                y1 = 0;
            }

            int rowY = y2 - centerY;
            int u = uBase + uStepY * rowY;
            int v = vBase + vStepY * rowY;
            int w = wBase + wStepY * rowY;
            // No flat-top test is needed, because vertex 2 is strictly above vertex 1 and edge 2-1
            // always has rows before clamping. Edge 2-1 is on the left when its slope is below the
            // long edge's.
            if (xStep12 < xStep23) {
                int lowerRows = y3 - y1;
                int upperRows = y1 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep12;
                    xA += xStep23;
                    shadeB += shadeStep12;
                    shadeA += shadeStep23;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                while (--lowerRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16, shadeC >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xC += xStep31;
                    xA += xStep23;
                    shadeC += shadeStep31;
                    shadeA += shadeStep23;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                return;
            }

            int lowerRows = y3 - y1;
            int upperRows = y1 - y2;
            int offset = rowOffsets[y2];

            while (--upperRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                xB += xStep12;
                xA += xStep23;
                shadeB += shadeStep12;
                shadeA += shadeStep23;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            while (--lowerRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16, shadeA >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
                xC += xStep31;
                xA += xStep23;
                shadeC += shadeStep31;
                shadeA += shadeStep23;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            return;
        }

        // Vertex 3 is strictly topmost: both earlier tests failed, which forces y3 < y2 and y3 <
        // y1. Neither branch below therefore needs a flat-top test.
        if (y3 >= viewportHeight) {
            return;
        }

        if (y1 > viewportHeight) {
            y1 = viewportHeight;
        }

        if (y2 > viewportHeight) {
            y2 = viewportHeight;
        }

        // Vertex 1 is the middle vertex. Edge 3-2 runs the full height, edge 3-1 covers the upper
        // rows and edge 1-2 the lower ones.
        if (y1 < y2) {
            int xA;
            int xB = xA = x3 << 16;
            int shadeA;
            int shadeB = shadeA = shade3 << 16;
            if (y3 < 0) {
                xB -= xStep23 * y3;
                xA -= xStep31 * y3;
                shadeB -= shadeStep23 * y3;
                shadeA -= shadeStep31 * y3;
                y3 = 0;
            }

            int xC = x1 << 16;
            int shadeC = shade1 << 16;
            if (y1 < 0) {
                xC -= xStep12 * y1;
                shadeC -= shadeStep12 * y1;
                y1 = 0;
            }

            int rowY = y3 - centerY;
            int u = uBase + uStepY * rowY;
            int v = vBase + vStepY * rowY;
            int w = wBase + wStepY * rowY;
            // The long edge 3-2 is on the left when its slope is below edge 3-1's.
            if (xStep23 < xStep31) {
                int lowerRows = y2 - y1;
                int upperRows = y1 - y3;
                int offset = rowOffsets[y3];

                while (--upperRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep23;
                    xA += xStep31;
                    shadeB += shadeStep23;
                    shadeA += shadeStep31;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                while (--lowerRows >= 0) {
                    drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16, shadeB >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
                    xB += xStep23;
                    xC += xStep12;
                    shadeB += shadeStep23;
                    shadeC += shadeStep12;
                    offset += Raster2.canvasWidth;
                    u += uStepY;
                    v += vStepY;
                    w += wStepY;
                }

                return;
            }

            int lowerRows = y2 - y1;
            int upperRows = y1 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                xB += xStep23;
                xA += xStep31;
                shadeB += shadeStep23;
                shadeA += shadeStep31;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            while (--lowerRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16, shadeC >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
                xB += xStep23;
                xC += xStep12;
                shadeB += shadeStep23;
                shadeC += shadeStep12;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            return;
        }

        // Vertex 2 is the middle vertex (or level with vertex 1). Edge 3-1 runs the full height,
        // edge 3-2 covers the upper rows and edge 2-1 the lower ones.
        int xA;
        int xB = xA = x3 << 16;
        int shadeA;
        int shadeB = shadeA = shade3 << 16;
        if (y3 < 0) {
            xB -= xStep23 * y3;
            xA -= xStep31 * y3;
            shadeB -= shadeStep23 * y3;
            shadeA -= shadeStep31 * y3;
            y3 = 0;
        }

        int xC = x2 << 16;
        int shadeC = shade2 << 16;
        if (y2 < 0) {
            xC -= xStep12 * y2;
            shadeC -= shadeStep12 * y2;
            y2 = 0;
        }

        int rowY = y3 - centerY;
        int u = uBase + uStepY * rowY;
        int v = vBase + vStepY * rowY;
        int w = wBase + wStepY * rowY;
        // Edge 3-2 is on the left when its slope is below that of the long edge 3-1. In the lower
        // part, edge 2-1 takes its place.
        if (xStep23 < xStep31) {
            int lowerRows = y1 - y2;
            int upperRows = y2 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16, shadeB >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                xB += xStep23;
                xA += xStep31;
                shadeB += shadeStep23;
                shadeA += shadeStep31;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            while (--lowerRows >= 0) {
                drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16, shadeC >> 8, shadeA >> 8, u, v, w, uStepX, vStepX, wStepX);
                xC += xStep12;
                xA += xStep31;
                shadeC += shadeStep12;
                shadeA += shadeStep31;
                offset += Raster2.canvasWidth;
                u += uStepY;
                v += vStepY;
                w += wStepY;
            }

            return;
        }

        int lowerRows = y1 - y2;
        int upperRows = y2 - y3;
        int offset = rowOffsets[y3];

        while (--upperRows >= 0) {
            drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16, shadeA >> 8, shadeB >> 8, u, v, w, uStepX, vStepX, wStepX);
            xB += xStep23;
            xA += xStep31;
            shadeB += shadeStep23;
            shadeA += shadeStep31;
            offset += Raster2.canvasWidth;
            u += uStepY;
            v += vStepY;
            w += wStepY;
        }

        while (--lowerRows >= 0) {
            drawTextureSpan(Raster2.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16, shadeA >> 8, shadeC >> 8, u, v, w, uStepX, vStepX, wStepX);
            xC += xStep12;
            xA += xStep31;
            shadeC += shadeStep12;
            shadeA += shadeStep31;
            offset += Raster2.canvasWidth;
            u += uStepY;
            v += vStepY;
            w += wStepY;
        }
    }

    /**
     * Moves the projection center to canvas point (x, y). The viewport's top-left is recovered
     * from rowOffsets[0]: row = offset / canvasWidth and column is the remainder. With canvasWidth
     * 512 and rowOffsets[0] = 4 * 512 + 8 = 2056, setViewCenter(264, 170) gives centerX 256 and
     * centerY 166. The clip bounds are then the viewport edges measured from that center.
     */
    static final void setViewCenter(int x, int y) {
        int firstOffset = rowOffsets[0];
        int row = firstOffset / Raster2.canvasWidth;
        centerX = x - (firstOffset - row * Raster2.canvasWidth);
        centerY = y - row;
        clipMinX = -centerX;
        clipMaxX = viewportWidth - centerX;
        clipMinY = -centerY;
        clipMaxY = viewportHeight - centerY;
    }

    /**
     * Sets the viewport size to right - left by bottom - top. It either builds a row table for
     * that rectangle or adopts the caller's table by reference, then centers the view. The table
     * is returned so a caller can keep it and pass it back later. Example: left 8, top 4 and
     * canvasWidth 512 give rowOffsets[0] = 2056 and rowOffsets[1] = 2568.
     */
    private static final int[] setViewport(int left, int top, int right, int bottom, int[] offsets) {
        viewportWidth = right - left;
        viewportHeight = bottom - top;
        if (offsets == null) {
            int rows = viewportHeight;
            // A zero-height viewport still gets one row, so rowOffsets[0] exists for
            // setViewCenter.
            if (rows == 0) {
                rows++;
            }

            rowOffsets = new int[rows];

            for (int row = 0; row < rows; row++) {
                rowOffsets[row] = (top + row) * Raster2.canvasWidth + left;
            }
        } else {
            rowOffsets = offsets;
        }

        centerView();
        return rowOffsets;
    }

    // Perspective-correct span: texture coordinates are recomputed every 8 pixels and interpolated between.
    private static final void drawTextureSpan(
        int[] dest, int[] texture, int texOffset, int texStep, int destIndex, int startX, int endX, int startShade, int endShade, int startU, int startV, int startW, int dudx, int dvdx, int dwdx
    ) {
        // A span runs from startX inclusive to endX exclusive; an empty or reversed span draws
        // nothing. u, v and w arrive already evaluated for the row, and dudx, dvdx and dwdx hold
        // their change over 8 pixels.
        if (startX >= endX) {
            return;
        }

        int blocks;
        int shadeStep;
        int shade;
        // With clipping, the shade slope is taken per pixel before clamping, so a left clip moves
        // the start shade along the line. Example: startX -10 and slope 2 raise startShade by 20.
        // The clamped width then gives the block count.
        if (clipEdges) {
            int shadeSlope = (endShade - startShade) / (endX - startX);
            if (endX > viewportWidth) {
                endX = viewportWidth;
            }

            if (startX < 0) {
                startShade -= startX * shadeSlope;
                startX = 0;
            }

            if (startX >= endX) {
                return;
            }

            // Blocks of 8 pixels are stepped at once. The shade step is the per-pixel slope times
            // 8 in the shade << 9 scale, hence the shift by 12.
            blocks = endX - startX >> 3;
            shadeStep = shadeSlope << 12;
            shade = startShade << 9;
        } else {
            // Without clipping, reciprocal15 replaces a division: diff * (32768 / blocks) >> 6
            // equals diff * 512 / blocks, the per-block change at the same << 9 scale. blocks
            // indexes a 512-entry table, so spans must be under 4096 pixels. Spans under 8 pixels
            // get no block steps and are drawn by the leftover loop alone.
            if (endX - startX > 7) {
                blocks = endX - startX >> 3;
                shadeStep = (endShade - startShade) * reciprocal15[blocks] >> 6;
            } else {
                blocks = 0;
                shadeStep = 0;
            }

            shade = startShade << 9;
        }

        // pos is the destination index of the first pixel. Below, u, v and w are moved from the
        // row's reference x to this pixel by dx = startX - centerX per-pixel steps.
        int pos = destIndex + startX;
        // 64-texel rows: u and v divided by w give texel positions with 6 fractional bits. u is
        // clamped to [0, 4032], and v is later masked with 4032, which keeps row starts at 0, 64,
        // ..., 4032. texOffset and texStep are reused to hold the current u and v.
        if (smallTexture) {
            int nextU = 0;
            int nextV = 0;
            int dx = startX - centerX;
            int uz = startU + (dudx >> 3) * dx;
            int vz = startV + (dvdx >> 3) * dx;
            int wz = startW + (dwdx >> 3) * dx;
            // A depth of 0 skips the divide, leaving texOffset and texStep as passed in;
            // drawTexturedTriangle passes 0 for both.
            int depth = wz >> 12;
            if (depth != 0) {
                texOffset = uz / depth;
                texStep = vz / depth;
                if (texOffset < 0) {
                    texOffset = 0;
                } else if (texOffset > 4032) {
                    texOffset = 4032;
                }
            }

            // The same evaluation 8 pixels ahead gives the end of the first block, with the end u
            // clamped to [7, 4032].
            int nextUz = uz + dudx;
            int nextVz = vz + dvdx;
            int nextWz = wz + dwdx;
            int nextDepth = nextWz >> 12;
            if (nextDepth != 0) {
                nextU = nextUz / nextDepth;
                nextV = nextVz / nextDepth;
                if (nextU < 7) {
                    nextU = 7;
                } else if (nextU > 4032) {
                    nextU = 4032;
                }
            }

            // Per-pixel steps are an eighth of the difference, so within a block u and v move
            // linearly between two exact perspective points.
            int uStep = nextU - texOffset >> 3;
            int vStep = nextV - texStep >> 3;
            // The shade picks both a texel block and a brightness shift. For a whole shade value s
            // from the triangle, bits 4-5 of s select k, which adds k * 4096 to the texel index
            // after the >> 6. s >> 6 becomes the right shift applied to each packed texel. For s =
            // 100, k = 2 and the shift is 1.
            int uPos = texOffset + ((shade & 6291456) >> 3);
            int shift = shade >> 23;
            if (opaqueTexture) {
                // Opaque path: eight texels are written unrolled with the current steps. The row
                // start is v masked to a multiple of 64, and the column is u >> 6.
                while (blocks-- > 0) {
                    dest[pos++] = texture[(texStep & 4032) + (uPos >> 6)] >>> shift;
                    int u1 = uPos + uStep;
                    int v1 = texStep + vStep;
                    dest[pos++] = texture[(v1 & 4032) + (u1 >> 6)] >>> shift;
                    int u2 = u1 + uStep;
                    int v2 = v1 + vStep;
                    dest[pos++] = texture[(v2 & 4032) + (u2 >> 6)] >>> shift;
                    int u3 = u2 + uStep;
                    int v3 = v2 + vStep;
                    dest[pos++] = texture[(v3 & 4032) + (u3 >> 6)] >>> shift;
                    int u4 = u3 + uStep;
                    int v4 = v3 + vStep;
                    dest[pos++] = texture[(v4 & 4032) + (u4 >> 6)] >>> shift;
                    int u5 = u4 + uStep;
                    int v5 = v4 + vStep;
                    dest[pos++] = texture[(v5 & 4032) + (u5 >> 6)] >>> shift;
                    int u6 = u5 + uStep;
                    int v6 = v5 + vStep;
                    dest[pos++] = texture[(v6 & 4032) + (u6 >> 6)] >>> shift;
                    dest[pos++] = texture[(v6 + vStep & 4032) + (u6 + uStep >> 6)] >>> shift;
                    // At the end of each block, the precomputed end point becomes the new start
                    // and the next end point 8 pixels on is divided out. The steps, shade, block
                    // offset and shift are then refreshed, so shading changes once per 8 pixels.
                    int blockU = nextU;
                    texStep = nextV;
                    nextUz += dudx;
                    nextVz += dvdx;
                    nextWz += dwdx;
                    int blockDepth = nextWz >> 12;
                    if (blockDepth != 0) {
                        nextU = nextUz / blockDepth;
                        nextV = nextVz / blockDepth;
                        if (nextU < 7) {
                            nextU = 7;
                        } else if (nextU > 4032) {
                            nextU = 4032;
                        }
                    }

                    uStep = nextU - blockU >> 3;
                    vStep = nextV - texStep >> 3;
                    shade += shadeStep;
                    uPos = blockU + ((shade & 6291456) >> 3);
                    shift = shade >> 23;
                }

                // The last (width mod 8) pixels reuse the final steps without another divide.
                int remaining = endX - startX & 7;

                while (remaining-- > 0) {
                    dest[pos++] = texture[(texStep & 4032) + (uPos >> 6)] >>> shift;
                    uPos += uStep;
                    texStep += vStep;
                }

                return;
            }

            // Transparent path: the stepping is identical, but a texel that is 0 after the shift
            // is not written, leaving the destination pixel as it was.
            while (blocks-- > 0) {
                int texel1;
                if ((texel1 = texture[(texStep & 4032) + (uPos >> 6)] >>> shift) != 0) {
                    dest[pos] = texel1;
                }

                pos++;
                int u1 = uPos + uStep;
                int v1 = texStep + vStep;
                int texel2;
                if ((texel2 = texture[(v1 & 4032) + (u1 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel2;
                }

                pos++;
                int u2 = u1 + uStep;
                int v2 = v1 + vStep;
                int texel3;
                if ((texel3 = texture[(v2 & 4032) + (u2 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel3;
                }

                pos++;
                int u3 = u2 + uStep;
                int v3 = v2 + vStep;
                int texel4;
                if ((texel4 = texture[(v3 & 4032) + (u3 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel4;
                }

                pos++;
                int u4 = u3 + uStep;
                int v4 = v3 + vStep;
                int texel5;
                if ((texel5 = texture[(v4 & 4032) + (u4 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel5;
                }

                pos++;
                int u5 = u4 + uStep;
                int v5 = v4 + vStep;
                int texel6;
                if ((texel6 = texture[(v5 & 4032) + (u5 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel6;
                }

                pos++;
                int u6 = u5 + uStep;
                int v6 = v5 + vStep;
                int texel7;
                if ((texel7 = texture[(v6 & 4032) + (u6 >> 6)] >>> shift) != 0) {
                    dest[pos] = texel7;
                }

                pos++;
                int texel8;
                if ((texel8 = texture[(v6 + vStep & 4032) + (u6 + uStep >> 6)] >>> shift) != 0) {
                    dest[pos] = texel8;
                }

                pos++;
                int blockU = nextU;
                texStep = nextV;
                nextUz += dudx;
                nextVz += dvdx;
                nextWz += dwdx;
                int blockDepth = nextWz >> 12;
                if (blockDepth != 0) {
                    nextU = nextUz / blockDepth;
                    nextV = nextVz / blockDepth;
                    if (nextU < 7) {
                        nextU = 7;
                    } else if (nextU > 4032) {
                        nextU = 4032;
                    }
                }

                uStep = nextU - blockU >> 3;
                vStep = nextV - texStep >> 3;
                shade += shadeStep;
                uPos = blockU + ((shade & 6291456) >> 3);
                shift = shade >> 23;
            }

            int remaining = endX - startX & 7;

            while (remaining-- > 0) {
                int texel;
                if ((texel = texture[(texStep & 4032) + (uPos >> 6)] >>> shift) != 0) {
                    dest[pos] = texel;
                }

                pos++;
                uPos += uStep;
                texStep += vStep;
            }

            return;
        }

        // 128-texel rows use the same algorithm with these changes: w is scaled by >> 14 instead
        // of >> 12, u is clamped to [0, 16256], v is masked with 16256 and indexes use >> 7. The
        // shade's block bits are added unshifted, which moves the index by k * 16384.
        int nextU = 0;
        int nextV = 0;
        int dx = startX - centerX;
        int uz = startU + (dudx >> 3) * dx;
        int vz = startV + (dvdx >> 3) * dx;
        int wz = startW + (dwdx >> 3) * dx;
        int depth = wz >> 14;
        if (depth != 0) {
            texOffset = uz / depth;
            texStep = vz / depth;
            if (texOffset < 0) {
                texOffset = 0;
            } else if (texOffset > 16256) {
                texOffset = 16256;
            }
        }

        int nextUz = uz + dudx;
        int nextVz = vz + dvdx;
        int nextWz = wz + dwdx;
        int nextDepth = nextWz >> 14;
        if (nextDepth != 0) {
            nextU = nextUz / nextDepth;
            nextV = nextVz / nextDepth;
            if (nextU < 7) {
                nextU = 7;
            } else if (nextU > 16256) {
                nextU = 16256;
            }
        }

        int uStep = nextU - texOffset >> 3;
        int vStep = nextV - texStep >> 3;
        int uPos = texOffset + (shade & 6291456);
        int shift = shade >> 23;
        // Opaque 128-wide loop, unrolled by eight like the small-texture case.
        if (opaqueTexture) {
            while (blocks-- > 0) {
                dest[pos++] = texture[(texStep & 16256) + (uPos >> 7)] >>> shift;
                int u1 = uPos + uStep;
                int v1 = texStep + vStep;
                dest[pos++] = texture[(v1 & 16256) + (u1 >> 7)] >>> shift;
                int u2 = u1 + uStep;
                int v2 = v1 + vStep;
                dest[pos++] = texture[(v2 & 16256) + (u2 >> 7)] >>> shift;
                int u3 = u2 + uStep;
                int v3 = v2 + vStep;
                dest[pos++] = texture[(v3 & 16256) + (u3 >> 7)] >>> shift;
                int u4 = u3 + uStep;
                int v4 = v3 + vStep;
                dest[pos++] = texture[(v4 & 16256) + (u4 >> 7)] >>> shift;
                int u5 = u4 + uStep;
                int v5 = v4 + vStep;
                dest[pos++] = texture[(v5 & 16256) + (u5 >> 7)] >>> shift;
                int u6 = u5 + uStep;
                int v6 = v5 + vStep;
                dest[pos++] = texture[(v6 & 16256) + (u6 >> 7)] >>> shift;
                dest[pos++] = texture[(v6 + vStep & 16256) + (u6 + uStep >> 7)] >>> shift;
                int blockU = nextU;
                texStep = nextV;
                nextUz += dudx;
                nextVz += dvdx;
                nextWz += dwdx;
                int blockDepth = nextWz >> 14;
                if (blockDepth != 0) {
                    nextU = nextUz / blockDepth;
                    nextV = nextVz / blockDepth;
                    if (nextU < 7) {
                        nextU = 7;
                    } else if (nextU > 16256) {
                        nextU = 16256;
                    }
                }

                uStep = nextU - blockU >> 3;
                vStep = nextV - texStep >> 3;
                shade += shadeStep;
                uPos = blockU + (shade & 6291456);
                shift = shade >> 23;
            }

            int remaining = endX - startX & 7;

            while (remaining-- > 0) {
                dest[pos++] = texture[(texStep & 16256) + (uPos >> 7)] >>> shift;
                uPos += uStep;
                texStep += vStep;
            }

            return;
        }

        // Transparent 128-wide loop: texels that are 0 after shifting leave the destination
        // untouched.
        while (blocks-- > 0) {
            int texel1;
            if ((texel1 = texture[(texStep & 16256) + (uPos >> 7)] >>> shift) != 0) {
                dest[pos] = texel1;
            }

            pos++;
            int u1 = uPos + uStep;
            int v1 = texStep + vStep;
            int texel2;
            if ((texel2 = texture[(v1 & 16256) + (u1 >> 7)] >>> shift) != 0) {
                dest[pos] = texel2;
            }

            pos++;
            int u2 = u1 + uStep;
            int v2 = v1 + vStep;
            int texel3;
            if ((texel3 = texture[(v2 & 16256) + (u2 >> 7)] >>> shift) != 0) {
                dest[pos] = texel3;
            }

            pos++;
            int u3 = u2 + uStep;
            int v3 = v2 + vStep;
            int texel4;
            if ((texel4 = texture[(v3 & 16256) + (u3 >> 7)] >>> shift) != 0) {
                dest[pos] = texel4;
            }

            pos++;
            int u4 = u3 + uStep;
            int v4 = v3 + vStep;
            int texel5;
            if ((texel5 = texture[(v4 & 16256) + (u4 >> 7)] >>> shift) != 0) {
                dest[pos] = texel5;
            }

            pos++;
            int u5 = u4 + uStep;
            int v5 = v4 + vStep;
            int texel6;
            if ((texel6 = texture[(v5 & 16256) + (u5 >> 7)] >>> shift) != 0) {
                dest[pos] = texel6;
            }

            pos++;
            int u6 = u5 + uStep;
            int v6 = v5 + vStep;
            int texel7;
            if ((texel7 = texture[(v6 & 16256) + (u6 >> 7)] >>> shift) != 0) {
                dest[pos] = texel7;
            }

            pos++;
            int texel8;
            if ((texel8 = texture[(v6 + vStep & 16256) + (u6 + uStep >> 7)] >>> shift) != 0) {
                dest[pos] = texel8;
            }

            pos++;
            int blockU = nextU;
            texStep = nextV;
            nextUz += dudx;
            nextVz += dvdx;
            nextWz += dwdx;
            int blockDepth = nextWz >> 14;
            if (blockDepth != 0) {
                nextU = nextUz / blockDepth;
                nextV = nextVz / blockDepth;
                if (nextU < 7) {
                    nextU = 7;
                } else if (nextU > 16256) {
                    nextU = 16256;
                }
            }

            uStep = nextU - blockU >> 3;
            vStep = nextV - texStep >> 3;
            shade += shadeStep;
            uPos = blockU + (shade & 6291456);
            shift = shade >> 23;
        }

        int remaining = endX - startX & 7;

        while (remaining-- > 0) {
            int texel;
            if ((texel = texture[(texStep & 16256) + (uPos >> 7)] >>> shift) != 0) {
                dest[pos] = texel;
            }

            pos++;
            uPos += uStep;
            texStep += vStep;
        }
    }

    /**
     * Drops the shared tables and the texture provider. The draw routines and setBrightness
     * dereference these arrays, so drawing afterwards needs them set again; the static initializer
     * does not run a second time.
     */
    public static void unload() {
        rowOffsets = null;
        palette = null;
        textureProvider = null;
        reciprocal15 = null;
        reciprocal16 = null;
        sine = null;
        cosine = null;
    }

    /**
     * Sizes the viewport to Raster2's current clip rectangle. If offsets is not null, it replaces
     * the computed row table.
     */
    static final int[] setViewportToClip(int[] offsets) {
        return setViewport(Raster2.clipLeft, Raster2.clipTop, Raster2.clipRight, Raster2.clipBottom, offsets);
    }

    /**
     * Sets clipEdges when any vertex x lies outside [0, viewportWidth]. The span writers clamp x
     * only when it is set, so it must be current for the triangle being drawn; when it is false,
     * span ends are used as given.
     */
    static final void computeEdgeClipping(int x1, int x2, int x3) {
        clipEdges = x1 < 0 || x1 > viewportWidth || x2 < 0 || x2 > viewportWidth || x3 < 0 || x3 > viewportWidth;
    }

    /**
     * Holds 65536 / i for i from 1 to 2047; entry 0 stays 0.
     */
    static int[] reciprocal16 = new int[2048];
    /**
     * Holds 32768 / i for i from 1 to 511, letting span writers replace a divide by the block
     * count with a multiply and shift. Entry 0 stays 0, and both readers check that the block
     * count is positive first.
     */
    private static int[] reciprocal15;
    /**
     * clipMinX..clipMaxX and clipMinY..clipMaxY are the viewport edges relative to the center, set
     * by centerView and setViewCenter.
     */
    static int clipMaxX;
    static int clipMinY;
    /**
     * Column, relative to the viewport's left edge, of the projection origin. drawTextureSpan
     * measures span starts from it.
     */
    static int centerX;
    /**
     * 65536 packed RGB values: 128 lightness levels for each of 512 hue-saturation codes. It is
     * indexed by a 16-bit HSL color of the kind adjustShade produces.
     */
    static int[] palette;
    /**
     * Row count of the viewport. Triangle routines skip triangles whose top is at or below it and
     * stop drawing rows there.
     */
    static int viewportHeight;
    static int[] cosine;
    static int clipMaxY;
    /**
     * Source of texel arrays and texture properties; drawTexturedTriangle queries it for every
     * triangle.
     */
    static TextureProvider textureProvider;
    /**
     * With 0, colors are written directly. Any other value is the weight, out of 256, kept from
     * the existing pixel, while 256 - alpha goes to the new color. The flat and shaded span
     * writers read it; drawTextureSpan does not.
     */
    static int alpha;
    private static boolean smallTexture;
    static int clipMinX;
    static int[] sine;
    /**
     * Set by computeEdgeClipping. When true, span writers clamp x to [0, viewportWidth).
     */
    static boolean clipEdges;
    /**
     * True by default. drawShadedSpan then steps the color once per 4 pixels instead of once per
     * pixel.
     */
    static boolean approximateShading;

    static {
        // Sets defaults and fills the lookup tables once, when the class loads.
        opaqueTexture = false;
        alpha = 0;
        reciprocal15 = new int[512];
        smallTexture = false;
        sine = new int[2048];
        clipEdges = false;
        palette = new int[65536];
        cosine = new int[2048];
        approximateShading = true;

        for (int i = 1; i < 512; i++) {
            // Index 0 is skipped because it would divide by zero.
            reciprocal15[i] = 32768 / i;
        }

        for (int i = 1; i < 2048; i++) {
            reciprocal16[i] = 65536 / i;
        }

        for (int i = 0; i < 2048; i++) {
            // The angle step is 2π / 2048, so 2048 entries make one full turn and index 512 is a
            // quarter turn. Values are scaled by 65536, so sine[512] is within 1 of 65536.
            sine[i] = (int)(65536.0 * Math.sin(i * 0.0030679615));
            cosine[i] = (int)(65536.0 * Math.cos(i * 0.0030679615));
        }
    }

    /**
     * Darkens the 7-bit lightness of a 16-bit HSL color: lightness * (127 - shade) / 128, clamped
     * to [2, 126]. The upper 9 hue-saturation bits are kept. Example: lightness 100 and shade 27
     * give 100 * 100 >> 7 = 78. The result indexes the palette.
     */
    private static final int adjustShade(int hsl, int shade) {
        int lightness = (127 - shade) * (hsl & 127) >> 7;
        if (lightness < 2) {
            lightness = 2;
        } else if (lightness > 126) {
            lightness = 126;
        }

        return (hsl & 65408) + lightness;
    }

    /**
     * Fills pixels startX (inclusive) to endX (exclusive) of one row with a single color, clamping
     * to the viewport only when clipEdges is set. The fill is unrolled by four, and the (width mod
     * 4) leftover pixels are written after.
     */
    private static final void drawSpan(int[] dest, int destIndex, int color, int unused, int startX, int endX) {
        if (clipEdges) {
            if (endX > viewportWidth) {
                endX = viewportWidth;
            }

            if (startX < 0) {
                startX = 0;
            }
        }

        if (startX >= endX) {
            return;
        }

        destIndex += startX;
        int len = endX - startX >> 2;
        if (alpha == 0) {
            while (--len >= 0) {
                dest[destIndex++] = color;
                dest[destIndex++] = color;
                dest[destIndex++] = color;
                dest[destIndex++] = color;
            }

            len = endX - startX & 3;

            while (--len >= 0) {
                dest[destIndex++] = color;
            }
        } else {
            // Red and blue are blended together through the 0xFF00FF mask, and green through
            // 0xFF00. Each 8-bit channel times a weight up to 256 fits within its 16-bit lane, so
            // channels do not spill into each other. With alpha 64, each pixel becomes 3/4 of the
            // new color plus 1/4 of the old.
            int factor1 = alpha;
            int factor2 = 256 - alpha;
            // The new color's weighted part is the same for every pixel, so it is computed once.
            int screenColor = ((color & 16711935) * factor2 >> 8 & 16711935) + ((color & '\uff00') * factor2 >> 8 & '\uff00');

            while (--len >= 0) {
                dest[destIndex] = screenColor + (((dest[destIndex] & 16711935) * factor1 >> 8) & 16711935) + (((dest[destIndex] & '\uff00') * factor1 >> 8) & '\uff00');
                destIndex++;
                dest[destIndex] = screenColor + (((dest[destIndex] & 16711935) * factor1 >> 8) & 16711935) + (((dest[destIndex] & '\uff00') * factor1 >> 8) & '\uff00');
                destIndex++;
                dest[destIndex] = screenColor + (((dest[destIndex] & 16711935) * factor1 >> 8) & 16711935) + (((dest[destIndex] & '\uff00') * factor1 >> 8) & '\uff00');
                destIndex++;
                dest[destIndex] = screenColor + (((dest[destIndex] & 16711935) * factor1 >> 8) & 16711935) + (((dest[destIndex] & '\uff00') * factor1 >> 8) & '\uff00');
                destIndex++;
            }

            len = endX - startX & 3;

            while (--len >= 0) {
                dest[destIndex] = screenColor + (((dest[destIndex] & 16711935) * factor1 >> 8) & 16711935) + (((dest[destIndex] & '\uff00') * factor1 >> 8) & '\uff00');
                destIndex++;
            }
        }
    }

    /**
     * Writes one row whose color runs from startColor to endColor. Colors are palette indexes with
     * 8 fractional bits, so startColor >> 8 is the entry used. In approximate mode the color steps
     * once per 4 pixels; otherwise it steps every pixel.
     */
    private static final void drawShadedSpan(int[] dest, int destIndex, int unused1, int unused2, int startX, int endX, int startColor, int endColor) {
        if (approximateShading) {
            int pos;
            int blocks;
            int colorStep;
            if (clipEdges) {
                int colorSlope;
                // With clipping, spans of 3 pixels or fewer keep one color. When the left end is
                // clipped, the per-pixel slope moves the start color along the line, and that
                // slope times 4 gives the block step.
                if (endX - startX > 3) {
                    colorSlope = (endColor - startColor) / (endX - startX);
                } else {
                    colorSlope = 0;
                }

                if (endX > viewportWidth) {
                    endX = viewportWidth;
                }

                if (startX < 0) {
                    startColor -= startX * colorSlope;
                    startX = 0;
                }

                if (startX >= endX) {
                    return;
                }

                pos = destIndex + startX;
                blocks = endX - startX >> 2;
                colorStep = colorSlope << 2;
            } else {
                if (startX >= endX) {
                    return;
                }

                pos = destIndex + startX;
                blocks = endX - startX >> 2;
                if (blocks > 0) {
                    // diff * (32768 / blocks) >> 15 equals diff / blocks, the change per 4-pixel
                    // block. A span under 4 pixels gets no step.
                    colorStep = (endColor - startColor) * reciprocal15[blocks] >> 15;
                } else {
                    colorStep = 0;
                }
            }

            if (alpha == 0) {
                while (--blocks >= 0) {
                    int rgb = palette[startColor >> 8];
                    startColor += colorStep;
                    dest[pos++] = rgb;
                    dest[pos++] = rgb;
                    dest[pos++] = rgb;
                    dest[pos++] = rgb;
                }

                // The (width mod 4) leftover pixels all take one color, the one reached after the
                // last block step.
                int remaining = endX - startX & 3;
                if (remaining > 0) {
                    int rgb = palette[startColor >> 8];

                    do {
                        dest[pos++] = rgb;
                    } while (--remaining > 0);
                }

                return;
            }

            int destWeight = alpha;
            int srcWeight = 256 - alpha;

            while (--blocks >= 0) {
                int rgb = palette[startColor >> 8];
                startColor += colorStep;
                // The new color's weighted part is computed once per block and shared by its four
                // pixels.
                int tinted = ((rgb & 16711935) * srcWeight >> 8 & 16711935) + ((rgb & '\uff00') * srcWeight >> 8 & '\uff00');
                dest[pos] = tinted + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
                pos++;
                dest[pos] = tinted + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
                pos++;
                dest[pos] = tinted + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
                pos++;
                dest[pos] = tinted + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
                pos++;
            }

            int remaining = endX - startX & 3;
            if (remaining > 0) {
                int rgb = palette[startColor >> 8];
                int tinted = ((rgb & 16711935) * srcWeight >> 8 & 16711935) + ((rgb & '\uff00') * srcWeight >> 8 & '\uff00');

                do {
                    dest[pos] = tinted + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
                    pos++;
                } while (--remaining > 0);
            }

            return;
        }

        // Exact mode divides once to get a per-pixel slope. Since startX < endX is checked here
        // and again after clamping, the do-while loops below run at least once.
        if (startX >= endX) {
            return;
        }

        int colorSlope = (endColor - startColor) / (endX - startX);
        if (clipEdges) {
            if (endX > viewportWidth) {
                endX = viewportWidth;
            }

            if (startX < 0) {
                startColor -= startX * colorSlope;
                startX = 0;
            }

            if (startX >= endX) {
                return;
            }
        }

        int pos = destIndex + startX;
        int count = endX - startX;
        // Exact unblended mode does one palette lookup per pixel, advancing the color by the
        // per-pixel slope.
        if (alpha == 0) {
            do {
                dest[pos++] = palette[startColor >> 8];
                startColor += colorSlope;
            } while (--count > 0);
            return;
        }

        int destWeight = alpha;
        int srcWeight = 256 - alpha;

        do {
            int rgb = palette[startColor >> 8];
            startColor += colorSlope;
            dest[pos] = ((rgb & 16711935) * srcWeight >> 8 & 16711935) + ((rgb & '\uff00') * srcWeight >> 8 & '\uff00')
                    + (((dest[pos] & 16711935) * destWeight >> 8) & 16711935) + (((dest[pos] & '\uff00') * destWeight >> 8) & '\uff00');
            pos++;
        } while (--count > 0);
    }

    /**
     * Rebuilds the whole palette (codes 0 to 511) with the given gamma. adjustBrightness raises
     * each channel fraction to that gamma, so values below 1 brighten and values above 1 darken.
     * Each call draws a new random jitter.
     */
    static final void setBrightness(double brightness) {
        buildPalette(brightness, 0, 512);
    }

    static final void setTextureSource(TextureProvider imageProcessor) {
        textureProvider = imageProcessor;
    }

    /**
     * Puts the projection center at the viewport's middle. With width 512 and height 334, this
     * gives centerX 256 and centerY 167, clip x from -256 to 256 and clip y from -167 to 167.
     * setViewport calls this, so a later setViewCenter overrides it.
     */
    static final void centerView() {
        centerX = viewportWidth / 2;
        centerY = viewportHeight / 2;
        clipMinX = -centerX;
        clipMaxX = viewportWidth - centerX;
        clipMinY = -centerY;
        clipMaxY = viewportHeight - centerY;
    }

    /**
     * Uses the same vertex ordering, clipping and edge walking as drawTexturedTriangle, but
     * interpolates palette colors instead of shade and texture. Colors are scaled by << 15 and
     * reach spans shifted right by 7, with 8 fractional bits. Example: colors 1000 and 1064 over
     * 16 rows step by (64 << 15) / 16 = 131072 per row, which is 4 palette entries per row.
     */
    static final void drawShadedTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int color1, int color2, int color3) {
        int xStep12 = 0;
        int colorStep12 = 0;
        if (y2 != y1) {
            xStep12 = (x2 - x1 << 16) / (y2 - y1);
            colorStep12 = (color2 - color1 << 15) / (y2 - y1);
        }

        int xStep23 = 0;
        int colorStep23 = 0;
        if (y3 != y2) {
            xStep23 = (x3 - x2 << 16) / (y3 - y2);
            colorStep23 = (color3 - color2 << 15) / (y3 - y2);
        }

        int xStep31 = 0;
        int colorStep31 = 0;
        if (y3 != y1) {
            xStep31 = (x1 - x3 << 16) / (y1 - y3);
            colorStep31 = (color1 - color3 << 15) / (y1 - y3);
        }

        if (y1 <= y2 && y1 <= y3) {
            if (y1 >= viewportHeight) {
                return;
            }

            if (y2 > viewportHeight) {
                y2 = viewportHeight;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            if (y2 < y3) {
                int xA;
                int xB = xA = x1 << 16;
                int colorA;
                int colorB = colorA = color1 << 15;
                if (y1 < 0) {
                    xB -= xStep31 * y1;
                    xA -= xStep12 * y1;
                    colorB -= colorStep31 * y1;
                    colorA -= colorStep12 * y1;
                    y1 = 0;
                }

                int xC = x2 << 16;
                int colorC = color2 << 15;
                if (y2 < 0) {
                    xC -= xStep23 * y2;
                    colorC -= colorStep23 * y2;
                    y2 = 0;
                }

                // Left and right are chosen by the same slope comparisons as in the textured
                // triangle. The left edge's color is passed first so drawShadedSpan interpolates
                // left to right.
                if (y1 != y2 && xStep31 < xStep12 || y1 == y2 && xStep31 > xStep23) {
                    int lowerRows = y3 - y2;
                    int upperRows = y2 - y1;
                    int offset = rowOffsets[y1];

                    while (--upperRows >= 0) {
                        drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                        xB += xStep31;
                        xA += xStep12;
                        colorB += colorStep31;
                        colorA += colorStep12;
                        offset += Raster2.canvasWidth;
                    }

                    while (--lowerRows >= 0) {
                        drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xC >> 16, colorB >> 7, colorC >> 7);
                        xB += xStep31;
                        xC += xStep23;
                        colorB += colorStep31;
                        colorC += colorStep23;
                        offset += Raster2.canvasWidth;
                    }

                    return;
                }

                int lowerRows = y3 - y2;
                int upperRows = y2 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
                    xB += xStep31;
                    xA += xStep12;
                    colorB += colorStep31;
                    colorA += colorStep12;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xB >> 16, colorC >> 7, colorB >> 7);
                    xB += xStep31;
                    xC += xStep23;
                    colorB += colorStep31;
                    colorC += colorStep23;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int xA;
            int xB = xA = x1 << 16;
            int colorA;
            int colorB = colorA = color1 << 15;
            if (y1 < 0) {
                xB -= xStep31 * y1;
                xA -= xStep12 * y1;
                colorB -= colorStep31 * y1;
                colorA -= colorStep12 * y1;
                y1 = 0;
            }

            int xC = x3 << 16;
            int colorC = color3 << 15;
            if (y3 < 0) {
                xC -= xStep23 * y3;
                colorC -= colorStep23 * y3;
                y3 = 0;
            }

            if (y1 != y3 && xStep31 < xStep12 || y1 == y3 && xStep23 > xStep12) {
                int lowerRows = y2 - y3;
                int upperRows = y3 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                    xB += xStep31;
                    xA += xStep12;
                    colorB += colorStep31;
                    colorA += colorStep12;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xA >> 16, colorC >> 7, colorA >> 7);
                    xC += xStep23;
                    xA += xStep12;
                    colorC += colorStep23;
                    colorA += colorStep12;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y2 - y3;
            int upperRows = y3 - y1;
            int offset = rowOffsets[y1];

            while (--upperRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
                xB += xStep31;
                xA += xStep12;
                colorB += colorStep31;
                colorA += colorStep12;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xC >> 16, colorA >> 7, colorC >> 7);
                xC += xStep23;
                xA += xStep12;
                colorC += colorStep23;
                colorA += colorStep12;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        // Vertex 2 is strictly topmost here, since the first test failed and y2 <= y3.
        if (y2 <= y3) {
            if (y2 >= viewportHeight) {
                return;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            if (y1 > viewportHeight) {
                y1 = viewportHeight;
            }

            if (y3 < y1) {
                int xA;
                int xB = xA = x2 << 16;
                int colorA;
                int colorB = colorA = color2 << 15;
                if (y2 < 0) {
                    xB -= xStep12 * y2;
                    xA -= xStep23 * y2;
                    colorB -= colorStep12 * y2;
                    colorA -= colorStep23 * y2;
                    y2 = 0;
                }

                int xC = x3 << 16;
                int colorC = color3 << 15;
                if (y3 < 0) {
                    xC -= xStep31 * y3;
                    colorC -= colorStep31 * y3;
                    y3 = 0;
                }

                if (y2 != y3 && xStep12 < xStep23 || y2 == y3 && xStep12 > xStep31) {
                    int lowerRows = y1 - y3;
                    int upperRows = y3 - y2;
                    int offset = rowOffsets[y2];

                    while (--upperRows >= 0) {
                        drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                        xB += xStep12;
                        xA += xStep23;
                        colorB += colorStep12;
                        colorA += colorStep23;
                        offset += Raster2.canvasWidth;
                    }

                    while (--lowerRows >= 0) {
                        drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xC >> 16, colorB >> 7, colorC >> 7);
                        xB += xStep12;
                        xC += xStep31;
                        colorB += colorStep12;
                        colorC += colorStep31;
                        offset += Raster2.canvasWidth;
                    }

                    return;
                }

                int lowerRows = y1 - y3;
                int upperRows = y3 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
                    xB += xStep12;
                    xA += xStep23;
                    colorB += colorStep12;
                    colorA += colorStep23;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xB >> 16, colorC >> 7, colorB >> 7);
                    xB += xStep12;
                    xC += xStep31;
                    colorB += colorStep12;
                    colorC += colorStep31;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int xA;
            int xB = xA = x2 << 16;
            int colorA;
            int colorB = colorA = color2 << 15;
            if (y2 < 0) {
                xB -= xStep12 * y2;
                xA -= xStep23 * y2;
                colorB -= colorStep12 * y2;
                colorA -= colorStep23 * y2;
                y2 = 0;
            }

            int xC = x1 << 16;
            int colorC = color1 << 15;
            if (y1 < 0) {
                xC -= xStep31 * y1;
                colorC -= colorStep31 * y1;
                y1 = 0;
            }

            if (xStep12 < xStep23) {
                int lowerRows = y3 - y1;
                int upperRows = y1 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                    xB += xStep12;
                    xA += xStep23;
                    colorB += colorStep12;
                    colorA += colorStep23;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xA >> 16, colorC >> 7, colorA >> 7);
                    xC += xStep31;
                    xA += xStep23;
                    colorC += colorStep31;
                    colorA += colorStep23;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y3 - y1;
            int upperRows = y1 - y2;
            int offset = rowOffsets[y2];

            while (--upperRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
                xB += xStep12;
                xA += xStep23;
                colorB += colorStep12;
                colorA += colorStep23;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xC >> 16, colorA >> 7, colorC >> 7);
                xC += xStep31;
                xA += xStep23;
                colorC += colorStep31;
                colorA += colorStep23;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        // Vertex 3 is strictly topmost. The first row and offset come from y3 after it is clamped
        // to 0.
        if (y3 >= viewportHeight) {
            return;
        }

        if (y1 > viewportHeight) {
            y1 = viewportHeight;
        }

        if (y2 > viewportHeight) {
            y2 = viewportHeight;
        }

        if (y1 < y2) {
            int xA;
            int xB = xA = x3 << 16;
            int colorA;
            int colorB = colorA = color3 << 15;
            if (y3 < 0) {
                xB -= xStep23 * y3;
                xA -= xStep31 * y3;
                colorB -= colorStep23 * y3;
                colorA -= colorStep31 * y3;
                y3 = 0;
            }

            int xC = x1 << 16;
            int colorC = color1 << 15;
            if (y1 < 0) {
                xC -= xStep12 * y1;
                colorC -= colorStep12 * y1;
                y1 = 0;
            }

            if (xStep23 < xStep31) {
                int lowerRows = y2 - y1;
                int upperRows = y1 - y3;
                int offset = rowOffsets[y3];

                while (--upperRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                    xB += xStep23;
                    xA += xStep31;
                    colorB += colorStep23;
                    colorA += colorStep31;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xC >> 16, colorB >> 7, colorC >> 7);
                    xB += xStep23;
                    xC += xStep12;
                    colorB += colorStep23;
                    colorC += colorStep12;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y2 - y1;
            int upperRows = y1 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
                xB += xStep23;
                xA += xStep31;
                colorB += colorStep23;
                colorA += colorStep31;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xB >> 16, colorC >> 7, colorB >> 7);
                xB += xStep23;
                xC += xStep12;
                colorB += colorStep23;
                colorC += colorStep12;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        int xA;
        int xB = xA = x3 << 16;
        int colorA;
        int colorB = colorA = color3 << 15;
        if (y3 < 0) {
            xB -= xStep23 * y3;
            xA -= xStep31 * y3;
            colorB -= colorStep23 * y3;
            colorA -= colorStep31 * y3;
            y3 = 0;
        }

        int xC = x2 << 16;
        int colorC = color2 << 15;
        if (y2 < 0) {
            xC -= xStep12 * y2;
            colorC -= colorStep12 * y2;
            y2 = 0;
        }

        if (xStep23 < xStep31) {
            int lowerRows = y1 - y2;
            int upperRows = y2 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xB >> 16, xA >> 16, colorB >> 7, colorA >> 7);
                xB += xStep23;
                xA += xStep31;
                colorB += colorStep23;
                colorA += colorStep31;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawShadedSpan(Raster2.pixels, offset, 0, 0, xC >> 16, xA >> 16, colorC >> 7, colorA >> 7);
                xC += xStep12;
                xA += xStep31;
                colorC += colorStep12;
                colorA += colorStep31;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        int lowerRows = y1 - y2;
        int upperRows = y2 - y3;
        int offset = rowOffsets[y3];

        while (--upperRows >= 0) {
            drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xB >> 16, colorA >> 7, colorB >> 7);
            xB += xStep23;
            xA += xStep31;
            colorB += colorStep23;
            colorA += colorStep31;
            offset += Raster2.canvasWidth;
        }

        while (--lowerRows >= 0) {
            drawShadedSpan(Raster2.pixels, offset, 0, 0, xA >> 16, xC >> 16, colorA >> 7, colorC >> 7);
            xC += xStep12;
            xA += xStep31;
            colorC += colorStep12;
            colorA += colorStep31;
            offset += Raster2.canvasWidth;
        }
    }

    /**
     * Applies gamma per channel: each 8-bit channel is taken as a fraction of 256, raised to gamma
     * and scaled back. Example: 128 with gamma 0.8 gives 0.5^0.8 ≈ 0.574, which becomes 147. A
     * channel of 0 stays 0 for any positive gamma.
     */
    static final int adjustBrightness(int color, double gamma) {
        double brightness = (double)(color >> 16) / 256.0;
        brightness = Math.pow(brightness, gamma);
        int newRed = (int)(brightness * 256.0);
        brightness = (double)(color >> 8 & 0xFF) / 256.0;
        brightness = Math.pow(brightness, gamma);
        int newGreen = (int)(brightness * 256.0);
        brightness = (double)(color & 0xFF) / 256.0;
        brightness = Math.pow(brightness, gamma);
        int newBlue = (int)(brightness * 256.0);
        return (newRed << 16) + (newGreen << 8) + newBlue;
    }

    /**
     * Returns the current row table itself, the same array setViewport returned.
     */
    static final int[] getRowOffsets() {
        return rowOffsets;
    }

    /**
     * Fills a triangle with one packed RGB color, using the same topmost-vertex cases and slope
     * tests as the shaded and textured versions but walking only x. Each row goes to drawSpan,
     * which applies clipEdges and alpha.
     */
    static final void drawFlatTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int color) {
        int xStep12 = 0;
        if (y2 != y1) {
            xStep12 = (x2 - x1 << 16) / (y2 - y1);
        }

        int xStep23 = 0;
        if (y3 != y2) {
            xStep23 = (x3 - x2 << 16) / (y3 - y2);
        }

        int xStep31 = 0;
        if (y3 != y1) {
            xStep31 = (x1 - x3 << 16) / (y1 - y3);
        }

        if (y1 <= y2 && y1 <= y3) {
            if (y1 >= viewportHeight) {
                return;
            }

            if (y2 > viewportHeight) {
                y2 = viewportHeight;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            if (y2 < y3) {
                int xA;
                int xB = xA = x1 << 16;
                // Edges that start above row 0 are advanced to row 0 before drawing.
                if (y1 < 0) {
                    xB -= xStep31 * y1;
                    xA -= xStep12 * y1;
                    y1 = 0;
                }

                int xC = x2 << 16;
                if (y2 < 0) {
                    xC -= xStep23 * y2;
                    y2 = 0;
                }

                if (y1 != y2 && xStep31 < xStep12 || y1 == y2 && xStep31 > xStep23) {
                    int lowerRows = y3 - y2;
                    int upperRows = y2 - y1;
                    int offset = rowOffsets[y1];

                    while (--upperRows >= 0) {
                        drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                        xB += xStep31;
                        xA += xStep12;
                        offset += Raster2.canvasWidth;
                    }

                    while (--lowerRows >= 0) {
                        drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xC >> 16);
                        xB += xStep31;
                        xC += xStep23;
                        offset += Raster2.canvasWidth;
                    }

                    return;
                }

                int lowerRows = y3 - y2;
                int upperRows = y2 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
                    xB += xStep31;
                    xA += xStep12;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xB >> 16);
                    xB += xStep31;
                    xC += xStep23;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int xA;
            int xB = xA = x1 << 16;
            if (y1 < 0) {
                xB -= xStep31 * y1;
                xA -= xStep12 * y1;
                y1 = 0;
            }

            int xC = x3 << 16;
            if (y3 < 0) {
                xC -= xStep23 * y3;
                y3 = 0;
            }

            if (y1 != y3 && xStep31 < xStep12 || y1 == y3 && xStep23 > xStep12) {
                int lowerRows = y2 - y3;
                int upperRows = y3 - y1;
                int offset = rowOffsets[y1];

                while (--upperRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                    xB += xStep31;
                    xA += xStep12;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xA >> 16);
                    xC += xStep23;
                    xA += xStep12;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y2 - y3;
            int upperRows = y3 - y1;
            int offset = rowOffsets[y1];

            while (--upperRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
                xB += xStep31;
                xA += xStep12;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xC >> 16);
                xC += xStep23;
                xA += xStep12;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        // Vertex 2 is strictly topmost; only its subcase with vertex 3 as the middle vertex needs
        // a flat-top test.
        if (y2 <= y3) {
            if (y2 >= viewportHeight) {
                return;
            }

            if (y3 > viewportHeight) {
                y3 = viewportHeight;
            }

            if (y1 > viewportHeight) {
                y1 = viewportHeight;
            }

            if (y3 < y1) {
                int xA;
                int xB = xA = x2 << 16;
                if (y2 < 0) {
                    xB -= xStep12 * y2;
                    xA -= xStep23 * y2;
                    y2 = 0;
                }

                int xC = x3 << 16;
                if (y3 < 0) {
                    xC -= xStep31 * y3;
                    y3 = 0;
                }

                if (y2 != y3 && xStep12 < xStep23 || y2 == y3 && xStep12 > xStep31) {
                    int lowerRows = y1 - y3;
                    int upperRows = y3 - y2;
                    int offset = rowOffsets[y2];

                    while (--upperRows >= 0) {
                        drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                        xB += xStep12;
                        xA += xStep23;
                        offset += Raster2.canvasWidth;
                    }

                    while (--lowerRows >= 0) {
                        drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xC >> 16);
                        xB += xStep12;
                        xC += xStep31;
                        offset += Raster2.canvasWidth;
                    }

                    return;
                }

                int lowerRows = y1 - y3;
                int upperRows = y3 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
                    xB += xStep12;
                    xA += xStep23;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xB >> 16);
                    xB += xStep12;
                    xC += xStep31;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int xA;
            int xB = xA = x2 << 16;
            if (y2 < 0) {
                xB -= xStep12 * y2;
                xA -= xStep23 * y2;
                y2 = 0;
            }

            int xC = x1 << 16;
            if (y1 < 0) {
                xC -= xStep31 * y1;
                y1 = 0;
            }

            if (xStep12 < xStep23) {
                int lowerRows = y3 - y1;
                int upperRows = y1 - y2;
                int offset = rowOffsets[y2];

                while (--upperRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                    xB += xStep12;
                    xA += xStep23;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xA >> 16);
                    xC += xStep31;
                    xA += xStep23;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y3 - y1;
            int upperRows = y1 - y2;
            int offset = rowOffsets[y2];

            while (--upperRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
                xB += xStep12;
                xA += xStep23;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xC >> 16);
                xC += xStep31;
                xA += xStep23;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        // Vertex 3 is strictly topmost, so neither of its branches needs a flat-top test.
        if (y3 >= viewportHeight) {
            return;
        }

        if (y1 > viewportHeight) {
            y1 = viewportHeight;
        }

        if (y2 > viewportHeight) {
            y2 = viewportHeight;
        }

        if (y1 < y2) {
            int xA;
            int xB = xA = x3 << 16;
            if (y3 < 0) {
                xB -= xStep23 * y3;
                xA -= xStep31 * y3;
                y3 = 0;
            }

            int xC = x1 << 16;
            if (y1 < 0) {
                xC -= xStep12 * y1;
                y1 = 0;
            }

            if (xStep23 < xStep31) {
                int lowerRows = y2 - y1;
                int upperRows = y1 - y3;
                int offset = rowOffsets[y3];

                while (--upperRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                    xB += xStep23;
                    xA += xStep31;
                    offset += Raster2.canvasWidth;
                }

                while (--lowerRows >= 0) {
                    drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xC >> 16);
                    xB += xStep23;
                    xC += xStep12;
                    offset += Raster2.canvasWidth;
                }

                return;
            }

            int lowerRows = y2 - y1;
            int upperRows = y1 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
                xB += xStep23;
                xA += xStep31;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xB >> 16);
                xB += xStep23;
                xC += xStep12;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        int xA;
        int xB = xA = x3 << 16;
        if (y3 < 0) {
            xB -= xStep23 * y3;
            xA -= xStep31 * y3;
            y3 = 0;
        }

        int xC = x2 << 16;
        if (y2 < 0) {
            xC -= xStep12 * y2;
            y2 = 0;
        }

        // Last case, with vertex 2 as the middle vertex: edge 3-2 is on the left when its slope is
        // below that of the long edge 3-1.
        if (xStep23 < xStep31) {
            int lowerRows = y1 - y2;
            int upperRows = y2 - y3;
            int offset = rowOffsets[y3];

            while (--upperRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xB >> 16, xA >> 16);
                xB += xStep23;
                xA += xStep31;
                offset += Raster2.canvasWidth;
            }

            while (--lowerRows >= 0) {
                drawSpan(Raster2.pixels, offset, color, 0, xC >> 16, xA >> 16);
                xC += xStep12;
                xA += xStep31;
                offset += Raster2.canvasWidth;
            }

            return;
        }

        int lowerRows = y1 - y2;
        int upperRows = y2 - y3;
        int offset = rowOffsets[y3];

        while (--upperRows >= 0) {
            drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xB >> 16);
            xB += xStep23;
            xA += xStep31;
            offset += Raster2.canvasWidth;
        }

        while (--lowerRows >= 0) {
            drawSpan(Raster2.pixels, offset, color, 0, xA >> 16, xC >> 16);
            xC += xStep12;
            xA += xStep31;
            offset += Raster2.canvasWidth;
        }
    }
}
