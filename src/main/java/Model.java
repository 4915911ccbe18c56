/**
 * Holds a triangle mesh as parallel arrays of vertex positions and per-face indices, colours,
 * flags, priorities and alpha; it decodes meshes from a packed byte buffer, merges or copies them,
 * and renders them through Rasterizer3D. Lighting turns face colours and accumulated vertex
 * normals into per-corner shades in colorA..C, and skeleton frames move labelled vertex groups
 * through transformGroup. Each draw entry point transforms every vertex into shared static screen
 * and view buffers. renderFaces then sorts visible faces into depth rows and priority lists and
 * hands each to drawFace, which sends near-plane faces to drawClippedFace. The static buffers,
 * scratch models and transform pivot are shared by all instances, so only one model is drawn or
 * animated at a time, and cacheState records which bounds were last computed.
 */
final class Model extends Renderable
{

    /**
     * Expects projectedX/Y, vertexDepth and, where needed, viewX/Y/Z to hold this model's
     * vertices, as filled by drawRotated, drawOriented or animateAll just before. useClip says
     * some vertices carry the -5000 near-plane marker, allowPick enables the per-face mouse test,
     * and index is the id recorded on a hit. Faces go into rows keyed by average depth plus maxZ
     * and are drawn farthest row first, either straight or through the priority lists.
     */
    private final void renderFaces(boolean useClip, boolean allowPick, int index)
    {
        // buckets has 1600 rows, so a model whose depth span reaches that size is skipped entirely
        // rather than indexed past the table.
        if(bucketCount >= 1600)
            return;
        // Only the rows this model can use are cleared; bucketSizes doubles as the write cursor
        // for each row below.
        for(int i = 0; i < bucketCount; i++)
            bucketSizes[i] = 0;

        // Sort the visible faces into depth buckets
        for(int f = 0; f < faceCount; f++)
        {
            // A face flag of -1 hides the face from both drawing and picking.
            if(faceFlags != null && faceFlags[f] == -1)
                continue;
            int vertexA = faceVertA[f];
            int vertexB = faceVertB[f];
            int vertexC = faceVertC[f];
            int screenAX = projectedX[vertexA];
            int screenBX = projectedX[vertexB];
            int screenCX = projectedX[vertexC];
            // -5000 is the marker animateAll writes into projectedX for a vertex nearer than z =
            // 50. Such faces have no usable screen coordinates, so they are culled and later drawn
            // from view-space data instead.
            if(useClip && (screenAX == -5000 || screenBX == -5000 || screenCX == -5000))
            {
                int x1 = viewX[vertexA];
                int x2 = viewX[vertexB];
                int x3 = viewX[vertexC];
                int y1 = viewY[vertexA];
                int y2 = viewY[vertexB];
                int y3 = viewY[vertexC];
                int z1 = viewZ[vertexA];
                int z2 = viewZ[vertexB];
                int z3 = viewZ[vertexC];
                int xa = x1 - x2;
                int xb = x3 - x2;
                int ya = y1 - y2;
                int yb = y3 - y2;
                int za = z1 - z2;
                int zb = z3 - z2;
                // c is the dot product of vertex B's view position with the cross product of edges
                // B->A and B->C, a back-face test done in view space because screen points are
                // missing. Faces with c <= 0 are dropped.
                int c = x2 * (ya * zb - za * yb) + y2 * (za * xb - xa * zb) + z2 * (xa * yb - ya * xb);
                if(c > 0)
                {
                    needsClip[f] = true;
                    // Depth is the mean of the three vertex depths shifted up by maxZ into the row
                    // range; e.g. depths -10, 0 and 4 with maxZ 20 give -6 / 3 + 20 = 18. Each row
                    // holds at most 512 faces.
                    int depth = (vertexDepth[vertexA] + vertexDepth[vertexB] + vertexDepth[vertexC]) / 3 + maxZ;
                    buckets[depth][bucketSizes[depth]++] = f;
                }
                // Clipped faces skip both the screen-space pick test and the winding test below.
                continue;
            }
            // Picking uses only the triangle's screen bounding box and runs before the back-face
            // test, so back faces can register a hit too. After the first hit allowPick is
            // cleared, so the id is stored at most once per call.
            if(allowPick && pointInBounds(mouseX, mouseY, projectedY[vertexA], projectedY[vertexB], projectedY[vertexC], screenAX, screenBX, screenCX))
            {
                pickedFaces[pickCount++] = index;
                allowPick = false;
            }
            // 2D cross product of screen edges B->A and B->C; only faces with a positive sign, one
            // winding order on screen, are kept as front-facing. Zero-area faces fail as well.
            if((screenAX - screenBX) * (projectedY[vertexC] - projectedY[vertexB]) - (projectedY[vertexA] - projectedY[vertexB]) * (screenCX - screenBX) > 0)
            {
                needsClip[f] = false;
                // offScreen tells drawFace to turn on the rasterizer's edge clipping when any
                // vertex leaves the horizontal range 0..viewportWidth; the vertical range is not
                // checked here.
                if(screenAX < 0 || screenBX < 0 || screenCX < 0 || screenAX > Rasterizer3D.viewportWidth || screenBX > Rasterizer3D.viewportWidth || screenCX > Rasterizer3D.viewportWidth)
                    offScreen[f] = true;
                else
                    offScreen[f] = false;
                int depth = (vertexDepth[vertexA] + vertexDepth[vertexB] + vertexDepth[vertexC]) / 3 + maxZ;
                buckets[depth][bucketSizes[depth]++] = f;
            }
        }

        // Without per-face priorities the model is drawn as a plain painter's sort: rows from the
        // highest depth index (farthest) down to 0, faces within a row in insertion order.
        if(facePriority == null)
        {
            for(int b = bucketCount - 1; b >= 0; b--)
            {
                int count = bucketSizes[b];
                if(count > 0)
                {
                    int bucket[] = buckets[b];
                    for(int j = 0; j < count; j++)
                        drawFace(bucket[j]);

                }
            }

            return;
        }
        // There are 12 priority levels, 0..11, so every facePriority value must fall in that
        // range.
        for(int pri = 0; pri < 12; pri++)
        {
            priorityCount[pri] = 0;
            priorityDepthSum[pri] = 0;
        }

        // Walking rows from far to near keeps every priority list sorted far to near as well.
        // Levels below 10 only add to a depth total for averaging, while levels 10 and 11 record
        // each face's row in depthOrderA or depthOrderB at the same slot, for the interleaving
        // below.
        for(int b = bucketCount - 1; b >= 0; b--)
        {
            int count = bucketSizes[b];
            if(count > 0)
            {
                int bucket[] = buckets[b];
                for(int j = 0; j < count; j++)
                {
                    int face = bucket[j];
                    int pri = facePriority[face];
                    int slot = priorityCount[pri]++;
                    priorityFaces[pri][slot] = face;
                    if(pri < 10)
                        priorityDepthSum[pri] += b;
                    else if(pri == 10)
                        depthOrderA[slot] = b;
                    else
                        depthOrderB[slot] = b;
                }

            }
        }

        // The three thresholds are the mean rows of levels 1 and 2, 3 and 4, and 6 and 8. E.g.
        // level 1 with 3 faces summing 300 and level 2 with one face at row 100 give 400 / 4 =
        // 100. An empty pair leaves its threshold at 0.
        int averageDepth = 0;
        if(priorityCount[1] > 0 || priorityCount[2] > 0)
            averageDepth = (priorityDepthSum[1] + priorityDepthSum[2]) / (priorityCount[1] + priorityCount[2]);
        int averageDepthA = 0;
        if(priorityCount[3] > 0 || priorityCount[4] > 0)
            averageDepthA = (priorityDepthSum[3] + priorityDepthSum[4]) / (priorityCount[3] + priorityCount[4]);
        int averageDepthB = 0;
        if(priorityCount[6] > 0 || priorityCount[8] > 0)
            averageDepthB = (priorityDepthSum[6] + priorityDepthSum[8]) / (priorityCount[6] + priorityCount[8]);
        // Priority 10 and 11 faces are interleaved with the lower priorities by depth
        int priorityIndex = 0;
        // The local priorityFaces shadows the static table, hence Model.priorityFaces for the
        // field. The cursor starts on level 10 and moves to level 11 once level 10 is used up;
        // currentDepth is the row of the next face, or -1000 once both lists are spent.
        int priorityFaceCount = priorityCount[10];
        int priorityFaces[] = Model.priorityFaces[10];
        int priorityFaceOrder[] = depthOrderA;
        // An empty level 10 list makes the walk start on level 11 at once.
        if(priorityIndex == priorityFaceCount)
        {
            priorityIndex = 0;
            priorityFaceCount = priorityCount[11];
            priorityFaces = Model.priorityFaces[11];
            priorityFaceOrder = depthOrderB;
        }
        int currentDepth;
        if(priorityIndex < priorityFaceCount)
            currentDepth = priorityFaceOrder[priorityIndex];
        else
            currentDepth = -1000;
        // Levels 0..9 are each drawn as a whole list in order. Before levels 0, 3 and 5, any
        // pending level 10/11 faces whose row is greater, that is farther, than the matching
        // threshold are drawn first, so they end up behind the nearer groups.
        for(int pri = 0; pri < 10; pri++)
        {
            while(pri == 0 && currentDepth > averageDepth)
            {
                drawFace(priorityFaces[priorityIndex++]);
                // Comparing against the level 11 array stops the switch from repeating once the
                // walk is already on level 11.
                if(priorityIndex == priorityFaceCount && priorityFaces != Model.priorityFaces[11])
                {
                    priorityIndex = 0;
                    priorityFaceCount = priorityCount[11];
                    priorityFaces = Model.priorityFaces[11];
                    priorityFaceOrder = depthOrderB;
                }
                if(priorityIndex < priorityFaceCount)
                    currentDepth = priorityFaceOrder[priorityIndex];
                else
                    currentDepth = -1000;
            }
            while(pri == 3 && currentDepth > averageDepthA)
            {
                drawFace(priorityFaces[priorityIndex++]);
                if(priorityIndex == priorityFaceCount && priorityFaces != Model.priorityFaces[11])
                {
                    priorityIndex = 0;
                    priorityFaceCount = priorityCount[11];
                    priorityFaces = Model.priorityFaces[11];
                    priorityFaceOrder = depthOrderB;
                }
                if(priorityIndex < priorityFaceCount)
                    currentDepth = priorityFaceOrder[priorityIndex];
                else
                    currentDepth = -1000;
            }
            while(pri == 5 && currentDepth > averageDepthB)
            {
                drawFace(priorityFaces[priorityIndex++]);
                if(priorityIndex == priorityFaceCount && priorityFaces != Model.priorityFaces[11])
                {
                    priorityIndex = 0;
                    priorityFaceCount = priorityCount[11];
                    priorityFaces = Model.priorityFaces[11];
                    priorityFaceOrder = depthOrderB;
                }
                if(priorityIndex < priorityFaceCount)
                    currentDepth = priorityFaceOrder[priorityIndex];
                else
                    currentDepth = -1000;
            }
            int priCount = priorityCount[pri];
            int priFaces[] = Model.priorityFaces[pri];
            for(int i = 0; i < priCount; i++)
                drawFace(priFaces[i]);

        }

        // Whatever level 10/11 faces remain are nearer than every threshold and are drawn last, on
        // top of everything else.
        while(currentDepth != -1000) 
        {
            drawFace(priorityFaces[priorityIndex++]);
            if(priorityIndex == priorityFaceCount && priorityFaces != Model.priorityFaces[11])
            {
                priorityIndex = 0;
                priorityFaces = Model.priorityFaces[11];
                priorityFaceCount = priorityCount[11];
                priorityFaceOrder = depthOrderB;
            }
            if(priorityIndex < priorityFaceCount)
                currentDepth = priorityFaceOrder[priorityIndex];
            else
                currentDepth = -1000;
        }
    }

    /**
     * When true, a mouse hit on the model's screen box in animateAll records its id directly; when
     * false the faces are tested one by one in renderFaces.
     */
    boolean pickable;
    /**
     * Negating z reverses the winding of every triangle, so A and C are swapped to keep the
     * screen-space front-face test in renderFaces choosing the same side. Normals and cached
     * bounds are dropped because the shape changed.
     */
    final void mirrorZ()
    {
        vertexNormals = null;
        cacheState = 0;
        for(int i = 0; i < vertexCount; i++)
            vertexZ[i] = -vertexZ[i];

        for(int f = 0; f < faceCount; f++)
        {
            int temp = faceVertA[f];
            faceVertA[f] = faceVertC[f];
            faceVertC[f] = temp;
        }

    }

    /**
     * Tests whether the point lies inside or on the axis-aligned box around the triangle; the
     * argument order is the point, the three y values, then the three x values. Points inside the
     * box but outside the triangle also pass.
     */
    private final boolean pointInBounds(int pointX, int pointY, int y1, int y2, int y3, int x1, int x2, int x3)
    {
        if(pointY < y1 && pointY < y2 && pointY < y3)
            return false;
        if(pointY > y1 && pointY > y2 && pointY > y3)
            return false;
        if(pointX < x1 && pointX < x2 && pointX < x3)
            return false;
        if(pointX > x1 && pointX > x2 && pointX > x3)
            return false;
        else
            return true;
    }

    /**
     * Fills target with this model's geometry so it can be transformed without touching this one.
     * Vertex positions are copied into target's own arrays, grown with 100 spare entries when too
     * small, while face indices, colours, flags, groups and texture data are shared by reference.
     * With share false, alpha goes into the caller's scratch array, which must hold at least
     * faceCount entries, and missing source alpha becomes zeros. Resetting target.cacheState
     * forces its bounds to be recomputed.
     */
    private final Model copyInto(boolean share, Model target, int scratch[])
    {
        target.vertexCount = vertexCount;
        target.faceCount = faceCount;
        target.textureCount = textureCount;
        if(target.vertexX == null || target.vertexX.length < vertexCount)
        {
            target.vertexX = new int[vertexCount + 100];
            target.vertexY = new int[vertexCount + 100];
            target.vertexZ = new int[vertexCount + 100];
        }
        for(int i = 0; i < vertexCount; i++)
        {
            target.vertexX[i] = vertexX[i];
            target.vertexY[i] = vertexY[i];
            target.vertexZ[i] = vertexZ[i];
        }

        if(!share)
        {
            target.faceAlpha = scratch;
            if(faceAlpha == null)
            {
                for(int i = 0; i < faceCount; i++)
                    target.faceAlpha[i] = 0;

            } else
            {
                for(int i = 0; i < faceCount; i++)
                    target.faceAlpha[i] = faceAlpha[i];

            }
        } else
        {
            target.faceAlpha = faceAlpha;
        }
        target.faceFlags = faceFlags;
        target.faceColor = faceColor;
        target.facePriority = facePriority;
        target.defaultPriority = defaultPriority;
        target.faceGroups = faceGroups;
        target.vertexGroups = vertexGroups;
        target.faceVertA = faceVertA;
        target.faceVertB = faceVertB;
        target.faceVertC = faceVertC;
        target.colorA = colorA;
        target.colorB = colorB;
        target.colorC = colorC;
        target.texVertA = texVertA;
        target.texVertB = texVertB;
        target.texVertC = texVertC;
        target.pickable = pickable;
        target.cacheState = 0;
        return target;
    }

    /**
     * Bounds for the upright case used by animateAll: extentUp is the highest reach above the
     * origin (as -y), extentDown the lowest reach below it, and radius the largest horizontal
     * distance from the y axis. cacheState 1 marks them valid, so repeat calls return at once.
     */
    final void computeBounds()
    {
        if(cacheState == 1)
            return;
        cacheState = 1;
        extentUp = 0;
        extentDown = 0;
        radius = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            if(-y > extentUp)
                extentUp = -y;
            if(y > extentDown)
                extentDown = y;
            int d = x * x + z * z;
            if(d > radius)
                radius = d;
        }

        // Adding 0.99 before truncating rounds up unless the fraction is tiny: a squared radius of
        // 50 gives sqrt 7.07 -> 8, while 49 gives exactly 7. maxZ is the distance to the top
        // corner and bucketCount adds the distance to the bottom corner; e.g. radius 3, extentUp 4
        // and extentDown 0 give maxZ 5 and bucketCount 5 + 3 = 8.
        radius = (int)(Math.sqrt(radius) + 0.98999999999999999D);
        maxZ = (int)(Math.sqrt(radius * radius + extentUp * extentUp) + 0.98999999999999999D);
        bucketCount = maxZ + (int)(Math.sqrt(radius * radius + extentDown * extentDown) + 0.98999999999999999D);
    }

    /**
     * Draws with a fixed projection scale instead of perspective. Each vertex is rotated by pitch,
     * then yaw, then roll (each skipped when 0), offset by dx, dy, dz, and turned by the camera
     * angle about the x axis. Screen position is centre + (coordinate << 9) / scale, so a larger
     * scale gives a smaller image.
     */
    final void drawRotated(int yaw, int roll, int pitch, int camera, int dx, int dy, int dz, int scale)
    {
        // Cached bounds of type 1 or 2 are accepted as they are; otherwise sphere bounds are
        // computed so maxZ and bucketCount cover any rotation.
        if(cacheState != 2 && cacheState != 1)
            computeSphere();
        int centerX = Rasterizer3D.centerX;
        int centerY = Rasterizer3D.centerY;
        // Products with table values are shifted right by 16, treating the tables as fixed point
        // with 65536 as one.
        int sinYaw = sinTable[yaw];
        int cosYaw = cosTable[yaw];
        int sinPitch = sinTable[pitch];
        int cosPitch = cosTable[pitch];
        int sinRoll = sinTable[roll];
        int cosRoll = cosTable[roll];
        int sinCamera = sinTable[camera];
        int cosCamera = cosTable[camera];
        // offset is the camera-space depth of the translation alone, so vertexDepth is relative to
        // the model's own origin, which is what the maxZ shift in renderFaces expects.
        int offset = dy * sinCamera + dz * cosCamera >> 16;
        for(int v = 0; v < vertexCount; v++)
        {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            if(pitch != 0)
            {
                int tx = y * sinPitch + x * cosPitch >> 16;
                y = y * cosPitch - x * sinPitch >> 16;
                x = tx;
            }
            if(yaw != 0)
            {
                int ty = y * cosYaw - z * sinYaw >> 16;
                z = y * sinYaw + z * cosYaw >> 16;
                y = ty;
            }
            if(roll != 0)
            {
                int tz = z * sinRoll + x * cosRoll >> 16;
                z = z * cosRoll - x * sinRoll >> 16;
                x = tz;
            }
            x += dx;
            y += dy;
            z += dz;
            int ty = y * cosCamera - z * sinCamera >> 16;
            z = y * sinCamera + z * cosCamera >> 16;
            y = ty;
            vertexDepth[v] = z - offset;
            projectedX[v] = centerX + (x << 9) / scale;
            projectedY[v] = centerY + (y << 9) / scale;
            // View-space coordinates are needed only by textured faces here, since renderFaces is
            // called without clipping.
            if(textureCount > 0)
            {
                viewX[v] = x;
                viewY[v] = y;
                viewZ[v] = z;
            }
        }

        // Any exception thrown while sorting or drawing faces, such as a full bucket row indexed
        // past its end, is discarded and the draw simply stops.
        try
        {
            renderFaces(false, false, 0);
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Quarter turn about the y axis: (x, z) becomes (-z, x), e.g. (1, 2) -> (-2, 1). Normals and
     * cached bounds are cleared because the geometry changed.
     */
    final void rotateYNeg90()
    {
        vertexNormals = null;
        cacheState = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            int temp = vertexZ[v];
            vertexZ[v] = vertexX[v];
            vertexX[v] = -temp;
        }

    }

    /**
     * 128 means unchanged: sx = 256 doubles x and 64 halves it. Integer division truncates toward
     * zero, so small coordinates can collapse, e.g. 1 * 64 / 128 = 0.
     */
    final void scale(int sx, int sy, int sz)
    {
        vertexNormals = null;
        cacheState = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            vertexX[v] = vertexX[v] * sx / 128;
            vertexY[v] = vertexY[v] * sy / 128;
            vertexZ[v] = vertexZ[v] * sz / 128;
        }

    }

    /**
     * Turns per-element label bytes into per-label index lists with a two-pass counting sort:
     * count each label, allocate exact arrays up to the highest label, reset the counts, then
     * reuse them as fill cursors. E.g. vertex labels [2, 0, 2] give groups {1}, {}, {0, 2}. Labels
     * must be in 0..255 and are discarded afterwards, so a second call leaves the existing groups
     * as they are.
     */
    final void buildGroups()
    {
        if(vertexLabels != null)
        {
            int labelCounts[] = new int[256];
            int maxLabel = 0;
            for(int v = 0; v < vertexCount; v++)
            {
                int label = vertexLabels[v];
                labelCounts[label]++;
                if(label > maxLabel)
                    maxLabel = label;
            }

            vertexGroups = new int[maxLabel + 1][];
            for(int g = 0; g <= maxLabel; g++)
            {
                vertexGroups[g] = new int[labelCounts[g]];
                labelCounts[g] = 0;
            }

            for(int v = 0; v < vertexCount; v++)
            {
                int label = vertexLabels[v];
                vertexGroups[label][labelCounts[label]++] = v;
            }

            vertexLabels = null;
        }
        if(faceLabels != null)
        {
            int labelCounts[] = new int[256];
            int maxLabel = 0;
            for(int f = 0; f < faceCount; f++)
            {
                int label = faceLabels[f];
                labelCounts[label]++;
                if(label > maxLabel)
                    maxLabel = label;
            }

            faceGroups = new int[maxLabel + 1][];
            for(int g = 0; g <= maxLabel; g++)
            {
                faceGroups[g] = new int[labelCounts[g]];
                labelCounts[g] = 0;
            }

            for(int f = 0; f < faceCount; f++)
            {
                int label = faceLabels[f];
                faceGroups[label][labelCounts[label]++] = f;
            }

            faceLabels = null;
        }
    }

    /**
     * Bounding sphere about the origin in all three axes, valid under any rotation: maxZ = radius
     * maps the nearest possible depth -radius to row 0, and bucketCount = 2 * radius covers the
     * full depth span.
     */
    private final void computeSphere()
    {
        if(cacheState == 2)
            return;
        cacheState = 2;
        radius = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            int d = x * x + z * z + y * y;
            if(d > radius)
                radius = d;
        }

        radius = (int)(Math.sqrt(radius) + 0.98999999999999999D);
        maxZ = radius;
        bucketCount = radius + radius;
    }

    /**
     * Axis-aligned extents marked by cacheState 3: minZ and maxZ get the smallest and largest z
     * and extentUp and extentDown the vertical reach, while radius ends holding the smallest x and
     * bucketCount the largest x. The draw routines treat cacheState 3 as stale and recompute
     * bounds before sorting.
     */
    final void computeBoundingBox()
    {
        if(cacheState == 3)
            return;
        cacheState = 3;
        extentUp = 0;
        extentDown = 0;
        radius = 999999;
        bucketCount = -999999;
        maxZ = -99999;
        minZ = 99999;
        for(int i = 0; i < vertexCount; i++)
        {
            int x = vertexX[i];
            int y = vertexY[i];
            int z = vertexZ[i];
            if(x < radius)
                radius = x;
            if(x > bucketCount)
                bucketCount = x;
            if(z < minZ)
                minZ = z;
            if(z > maxZ)
                maxZ = z;
            if(-y > extentUp)
                extentUp = -y;
            if(y > extentDown)
                extentDown = y;
        }

    }

    /**
     * With flag bit value 2 the colour is ignored and the lightness, clamped to 0..127, picks an
     * entry of lightTable. Otherwise the low 7 bits of colour are scaled by lightness / 128,
     * clamped to 2..126 and put back under the upper bits; e.g. colour 0x3C0 (low bits 64) with
     * lightness 200 gives 200 * 64 >> 7 = 100, so 0x380 + 100 = 0x3E4.
     */
    private static final int shade(int color, int lightness, int flags)
    {
        if((flags & 2) == 2)
        {
            if(lightness < 0)
                lightness = 0;
            else
            if(lightness > 127)
                lightness = 127;
            return lightTable[lightness];
        }
        lightness = (lightness * (color & 0x7f)) >> 7;
        if(lightness < 2)
            lightness = 2;
        else
        if(lightness > 126)
            lightness = 126;
        return (color & 0xff80) + lightness;
    }

    /**
     * Returns the index of a vertex at exactly the same position as src's vertex, found by a
     * linear scan, or appends it at vertexCount and returns that. Merging therefore joins
     * coincident vertices, at a cost growing with the square of the vertex count. The arrays must
     * already be large enough for the case of no matches, and when src has no labels the new entry
     * keeps the 0 from allocation.
     */
    private final int findOrAddVertex(Model src, int index)
    {
        int found = -1;
        int x = src.vertexX[index];
        int y = src.vertexY[index];
        int z = src.vertexZ[index];
        for(int v = 0; v < vertexCount; v++)
        {
            if(x != vertexX[v] || y != vertexY[v] || z != vertexZ[v])
                continue;
            found = v;
            break;
        }

        if(found == -1)
        {
            vertexX[vertexCount] = x;
            vertexY[vertexCount] = y;
            vertexZ[vertexCount] = z;
            if(src.vertexLabels != null)
                vertexLabels[vertexCount] = src.vertexLabels[index];
            found = vertexCount++;
        }
        return found;
    }

    /**
     * Every face whose base colour equals oldColor is recoloured. The lit colours in colorA..C are
     * not updated, so shaded faces show the change only after lighting runs again. faceColor must
     * still exist, since computeVertexLighting may have released it.
     */
    final void replaceFaceColor(int oldColor, int newColor)
    {
        for(int f = 0; f < faceCount; f++)
            if(faceColor[f] == oldColor)
                faceColor[f] = newColor;

    }

    /**
     * Fetches the encoded model bytes for index from the archive and decodes them; a missing file
     * yields null rather than an exception.
     */
    static final Model load(Archive dataSource, int index, int zip)
    {
        byte[] buffer = dataSource.getFile((byte)114, index, zip);
        if(buffer == null)
            return null;
        else
            return new Model(buffer);
    }

    /**
     * Computes a unit face normal for every face, lights flat faces at once and sums the rest into
     * their vertices' normals. shadeFactor is diffusion times the light vector's length over 256;
     * e.g. light (-50, -10, -50) has length 71, and diffusion 768 gives 768 * 71 >> 8 = 213. With
     * retainShading the smooth shades are computed now and the normals discarded; otherwise
     * normals and both scalars are kept so applyPackedTransform can light later.
     */
    final void applyLighting(int ambience, int lightDiffusion, int lightX, int lightY, int lightZ, boolean retainShading)
    {
        int shadeFactor = lightDiffusion * (int)Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ) >> 8;
        // colorA..C are allocated once and reused on later calls.
        if(colorA == null)
        {
            colorA = new int[faceCount];
            colorB = new int[faceCount];
            colorC = new int[faceCount];
        }
        // Existing normals are kept, so new face normals add onto them; the geometry transforms
        // set vertexNormals to null, which makes this start from zero.
        if(vertexNormals == null)
        {
            vertexNormals = new VertexNormal[vertexCount];
            for(int t = 0; t < vertexCount; t++)
                vertexNormals[t] = new VertexNormal();

        }
        for(int f = 0; f < faceCount; f++)
        {
            int vA = faceVertA[f];
            int vB = faceVertB[f];
            int vC = faceVertC[f];
            // The face normal is the cross product of edges A->B and A->C.
            int deltaX1 = vertexX[vB] - vertexX[vA];
            int deltaY1 = vertexY[vB] - vertexY[vA];
            int deltaZ1 = vertexZ[vB] - vertexZ[vA];
            int deltaX2 = vertexX[vC] - vertexX[vA];
            int deltaY2 = vertexY[vC] - vertexY[vA];
            int deltaZ2 = vertexZ[vC] - vertexZ[vA];
            int vectorX = deltaY1 * deltaZ2 - deltaY2 * deltaZ1;
            int vectorY = deltaZ1 * deltaX2 - deltaZ2 * deltaX1;
            int vectorZ;
            // Halving all three components until each is within ±8192 keeps the squared length
            // under 3 * 8192², about 2 * 10^8, so it cannot overflow an int; the direction is
            // unchanged.
            for(vectorZ = deltaX1 * deltaY2 - deltaX2 * deltaY1; vectorX > 8192 || vectorY > 8192 || vectorZ > 8192 || vectorX < -8192 || vectorY < -8192 || vectorZ < -8192; vectorZ >>= 1)
            {
                vectorX >>= 1;
                vectorY >>= 1;
            }

            // A degenerate face has zero length; using 1 avoids dividing by zero and leaves a zero
            // normal. Each normal is then scaled to length 256.
            int mag = (int)Math.sqrt(vectorX * vectorX + vectorY * vectorY + vectorZ * vectorZ);
            if(mag <= 0)
                mag = 1;
            vectorX = (vectorX * 256) / mag;
            vectorY = (vectorY * 256) / mag;
            vectorZ = (vectorZ * 256) / mag;
            // Flat-shaded faces are lit directly, the rest accumulate vertex normals
            if(faceFlags != null && (faceFlags[f] & 1) != 0)
            {
                // Flat faces divide by 1.5 * shadeFactor rather than shadeFactor, so they respond
                // less strongly to the light than smoothed vertices. The result lands only in
                // colorA, which drawFace reads for flat and type 3 faces.
                int diffuse = (lightX * vectorX + lightY * vectorY + lightZ * vectorZ) / (shadeFactor + shadeFactor / 2);
                colorA[f] = shade(faceColor[f], ambience + diffuse, faceFlags[f]);
            } else
            {
                // magnitude counts the contributing faces, so dividing a sum by it later averages
                // the unit normals of all faces sharing the vertex.
                VertexNormal normal = vertexNormals[vA];
                normal.x += vectorX;
                normal.y += vectorY;
                normal.z += vectorZ;
                normal.magnitude++;
                normal = vertexNormals[vB];
                normal.x += vectorX;
                normal.y += vectorY;
                normal.z += vectorZ;
                normal.magnitude++;
                normal = vertexNormals[vC];
                normal.x += vectorX;
                normal.y += vectorY;
                normal.z += vectorZ;
                normal.magnitude++;
            }
        }

        if(retainShading)
        {
            computeVertexLighting(ambience, shadeFactor, lightX, lightY, lightZ);
        } else
        {
            // savedNormals is an independent snapshot, while vertexNormals stays in place for
            // applyPackedTransform to use.
            savedNormals = new VertexNormal[vertexCount];
            for(int v = 0; v < vertexCount; v++)
            {
                VertexNormal normal = vertexNormals[v];
                VertexNormal savedNormal = savedNormals[v] = new VertexNormal();
                savedNormal.x = normal.x;
                savedNormal.y = normal.y;
                savedNormal.z = normal.z;
                savedNormal.magnitude = normal.magnitude;
            }

            // Both scalars are packed into one int, ambience in the upper half and shadeFactor in
            // the low 16 bits; e.g. 64 and 213 give 64 * 65536 + 213. applyPackedTransform
            // sign-extends the low half, so shadeFactor survives only within -32768..32767.
            packedOffset = (ambience << 16) + (shadeFactor & 0xffff);
        }
    }

    /**
     * Returns the shared static scratch model B filled from this model; the next call overwrites
     * it, so the result must be used before then. When retainShading is true alpha is shared with
     * this model; when false it is copied into a static array grown to faceCount plus 100 when too
     * short.
     */
    final Model copyToScratchB(boolean retainShading)
    {
        if(!retainShading && scratchIndexB.length < faceCount)
            scratchIndexB = new int[faceCount + 100];
        return copyInto(retainShading, scratchB, scratchIndexB);
    }

    /**
     * Half turn about the y axis: negating both x and z keeps the winding, so face indices stay as
     * they are.
     */
    final void rotateY180()
    {
        vertexNormals = null;
        cacheState = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            vertexX[v] = -vertexX[v];
            vertexZ[v] = -vertexZ[v];
        }

    }

    /**
     * Quarter turn opposite to rotateYNeg90: (x, z) becomes (z, -x), e.g. (1, 2) -> (2, -1).
     */
    final void rotateY90()
    {
        vertexNormals = null;
        cacheState = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            int temp = vertexX[v];
            vertexX[v] = vertexZ[v];
            vertexZ[v] = -temp;
        }

    }

    /**
     * Dispatches on the low two flag bits: 0 draws a shaded triangle interpolating the three lit
     * colours, 1 a flat triangle in the palette entry for colorA, 2 a textured triangle with
     * per-corner shades, 3 a textured triangle with colorA at every corner. Faces count as type 0
     * when there is no flags array. Faces marked for near-plane clipping go to drawClippedFace
     * instead.
     */
    private final void drawFace(int face)
    {
        if(needsClip[face])
        {
            drawClippedFace(face);
            return;
        }
        int vA = faceVertA[face];
        int vB = faceVertB[face];
        int vC = faceVertC[face];
        // Rasterizer3D.clipEdges and alpha are global state, so they must be set again for every
        // face before it is drawn.
        Rasterizer3D.clipEdges = offScreen[face];
        if(faceAlpha == null)
            Rasterizer3D.alpha = 0;
        else
            Rasterizer3D.alpha = faceAlpha[face];
        int effectiveType;
        if(faceFlags == null)
            effectiveType = 0;
        else
            effectiveType = faceFlags[face] & 3;
        if(effectiveType == 0)
            Rasterizer3D.drawShadedTriangle(projectedY[vA], projectedY[vB], projectedY[vC], projectedX[vA], projectedX[vB], projectedX[vC], colorA[face], colorB[face], colorC[face]);
        else
        if(effectiveType == 1)
            Rasterizer3D.drawFlatTriangle(projectedY[vA], projectedY[vB], projectedY[vC], projectedX[vA], projectedX[vB], projectedX[vC], texturePalette[colorA[face]]);
        else
        if(effectiveType == 2)
        {
            // For textured faces the bits above the low two index a texture triangle, whose three
            // vertices give the view-space mapping. faceColor supplies the last argument, so it
            // must not have been released.
            int textureIndex = faceFlags[face] >> 2;
            int textureVertexA = texVertA[textureIndex];
            int textureVertexB = texVertB[textureIndex];
            int textureVertexC = texVertC[textureIndex];
            Rasterizer3D.drawTexturedTriangle(projectedY[vA], projectedY[vB], projectedY[vC], projectedX[vA], projectedX[vB], projectedX[vC], colorA[face], colorB[face], colorC[face], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
        }
        else
        if(effectiveType == 3)
        {
            int textureIndex = faceFlags[face] >> 2;
            int textureVertexA = texVertA[textureIndex];
            int textureVertexB = texVertB[textureIndex];
            int textureVertexC = texVertC[textureIndex];
            Rasterizer3D.drawTexturedTriangle(projectedY[vA], projectedY[vB], projectedY[vC], projectedX[vA], projectedX[vB], projectedX[vC], colorA[face], colorA[face], colorA[face], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
        }
    }

    /**
     * Same as copyToScratchB but with the separate scratch model A and its own alpha array, so two
     * copies can be held at once.
     */
    final Model copyToScratchA(boolean keepLighting)
    {
        if(!keepLighting && scratchIndexA.length < faceCount)
            scratchIndexA = new int[faceCount + 100];
        return copyInto(keepLighting, scratchA, scratchIndexA);
    }

    /**
     * Applies one skeleton step to the listed groups, vertex groups for modes 0-3 and face groups
     * for mode 5: mode 0 sets the shared pivot, 1 translates, 2 rotates about the pivot, 3 scales
     * about the pivot and 5 changes face alpha. Other mode values do nothing, and group ids beyond
     * the table are skipped. Modes 2 and 3 use the pivot from the last mode 0 step, or 0 after
     * animate resets it.
     */
    private final void transformGroup(int mode, int groups[], int x, int y, int z)
    {
        int groupCount = groups.length;
        if(mode == 0)
        {
            // The pivot is the integer mean of every member vertex plus the step's offset; e.g.
            // vertices at x 10 and 21 with x offset 5 give 31 / 2 + 5 = 20. With no members the
            // offset alone is used.
            int count = 0;
            centerX = 0;
            centerY = 0;
            centerZ = 0;
            for(int i = 0; i < groupCount; i++)
            {
                int group = groups[i];
                if(group < vertexGroups.length)
                {
                    int members[] = vertexGroups[group];
                    for(int j = 0; j < members.length; j++)
                    {
                        int v = members[j];
                        centerX += vertexX[v];
                        centerY += vertexY[v];
                        centerZ += vertexZ[v];
                        count++;
                    }

                }
            }

            if(count > 0)
            {
                centerX = centerX / count + x;
                centerY = centerY / count + y;
                centerZ = centerZ / count + z;
            } else
            {
                centerX = x;
                centerY = y;
                centerZ = z;
            }
            return;
        }
        if(mode == 1)
        {
            for(int i = 0; i < groupCount; i++)
            {
                int group = groups[i];
                if(group < vertexGroups.length)
                {
                    int members[] = vertexGroups[group];
                    for(int j = 0; j < members.length; j++)
                    {
                        int v = members[j];
                        vertexX[v] += x;
                        vertexY[v] += y;
                        vertexZ[v] += z;
                    }

                }
            }

            return;
        }
        if(mode == 2)
        {
            for(int i = 0; i < groupCount; i++)
            {
                int group = groups[i];
                if(group < vertexGroups.length)
                {
                    int members[] = vertexGroups[group];
                    for(int j = 0; j < members.length; j++)
                    {
                        int v = members[j];
                        vertexX[v] -= centerX;
                        vertexY[v] -= centerY;
                        vertexZ[v] -= centerZ;
                        // Each angle is the low byte of its step value times 8, e.g. 64 -> 512,
                        // and a zero byte skips that rotation. Rotations run in the x-y plane
                        // (from z), then y-z (from x), then x-z (from y), all about the pivot.
                        int yaw = (x & 0xff) * 8;
                        int pitch = (y & 0xff) * 8;
                        int roll = (z & 0xff) * 8;
                        if(roll != 0)
                        {
                            int sin = sinTable[roll];
                            int cos = cosTable[roll];
                            int tx = vertexY[v] * sin + vertexX[v] * cos >> 16;
                            vertexY[v] = vertexY[v] * cos - vertexX[v] * sin >> 16;
                            vertexX[v] = tx;
                        }
                        if(yaw != 0)
                        {
                            int sin = sinTable[yaw];
                            int cos = cosTable[yaw];
                            int ty = vertexY[v] * cos - vertexZ[v] * sin >> 16;
                            vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos >> 16;
                            vertexY[v] = ty;
                        }
                        if(pitch != 0)
                        {
                            int sin = sinTable[pitch];
                            int cos = cosTable[pitch];
                            int tz = vertexZ[v] * sin + vertexX[v] * cos >> 16;
                            vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin >> 16;
                            vertexX[v] = tz;
                        }
                        vertexX[v] += centerX;
                        vertexY[v] += centerY;
                        vertexZ[v] += centerZ;
                    }

                }
            }

            return;
        }
        if(mode == 3)
        {
            for(int i = 0; i < groupCount; i++)
            {
                int group = groups[i];
                if(group < vertexGroups.length)
                {
                    int members[] = vertexGroups[group];
                    for(int j = 0; j < members.length; j++)
                    {
                        int v = members[j];
                        vertexX[v] -= centerX;
                        vertexY[v] -= centerY;
                        vertexZ[v] -= centerZ;
                        // 128 keeps a coordinate unchanged, as in scale.
                        vertexX[v] = vertexX[v] * x / 128;
                        vertexY[v] = vertexY[v] * y / 128;
                        vertexZ[v] = vertexZ[v] * z / 128;
                        vertexX[v] += centerX;
                        vertexY[v] += centerY;
                        vertexZ[v] += centerZ;
                    }

                }
            }

            return;
        }
        // Alpha steps run only when face groups and an alpha array exist; each unit of x changes
        // alpha by 8, clamped to 0..255, e.g. 100 with x = -20 becomes -60 and is clamped to 0.
        if(mode == 5 && faceGroups != null && faceAlpha != null)
        {
            for(int i = 0; i < groupCount; i++)
            {
                int group = groups[i];
                if(group < faceGroups.length)
                {
                    int members[] = faceGroups[group];
                    for(int j = 0; j < members.length; j++)
                    {
                        int f = members[j];
                        faceAlpha[f] += x * 8;
                        if(faceAlpha[f] < 0)
                            faceAlpha[f] = 0;
                        if(faceAlpha[f] > 255)
                            faceAlpha[f] = 255;
                    }

                }
            }

            return;
        }
    }

    /**
     * Turns accumulated vertex normals into a lit colour per face corner: diffuse is the light
     * vector dotted with the normal sum, divided by shadeFactor times the contribution count,
     * which averages the normals. Flat faces, already lit in applyLighting, are skipped.
     * Afterwards normals and labels are released, so buildGroups must already have run for
     * animation groups to exist.
     */
    private final void computeVertexLighting(int ambience, int shadeFactor, int lightX, int lightY, int lightZ)
    {
        for(int f = 0; f < faceCount; f++)
        {
            int vA = faceVertA[f];
            int vB = faceVertB[f];
            int vC = faceVertC[f];
            // With no flags array every face is smooth and shaded with flags 0, the plain colour
            // path of shade.
            if(faceFlags == null)
            {
                int color = faceColor[f];
                VertexNormal normal = vertexNormals[vA];
                // Every vertex of a non-flat face received at least one contribution in
                // applyLighting, so magnitude is at least 1 here; shadeFactor must be non-zero.
                int diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorA[f] = shade(color, ambience + diffuse, 0);
                normal = vertexNormals[vB];
                diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorB[f] = shade(color, ambience + diffuse, 0);
                normal = vertexNormals[vC];
                diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorC[f] = shade(color, ambience + diffuse, 0);
                continue;
            }
            if((faceFlags[f] & 1) == 0)
            {
                int color = faceColor[f];
                int flags = faceFlags[f];
                VertexNormal normal = vertexNormals[vA];
                int diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorA[f] = shade(color, ambience + diffuse, flags);
                normal = vertexNormals[vB];
                diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorB[f] = shade(color, ambience + diffuse, flags);
                normal = vertexNormals[vC];
                diffuse = (lightX * normal.x + lightY * normal.y + lightZ * normal.z) / (shadeFactor * normal.magnitude);
                colorC[f] = shade(color, ambience + diffuse, flags);
            }
        }

        vertexNormals = null;
        savedNormals = null;
        vertexLabels = null;
        faceLabels = null;
        // Textured faces read faceColor at draw time, so one face with flag bit value 2 keeps the
        // array; the early return skips only that release.
        if(faceFlags != null)
        {
            for(int f = 0; f < faceCount; f++)
                if((faceFlags[f] & 2) == 2)
                    return;

        }
        faceColor = null;
    }

    /**
     * Returns the horizontal radius from computeBounds; if another bounds type is cached it is
     * replaced first, which also rewrites maxZ and bucketCount.
     */
    final int getRadius()
    {
        computeBounds();
        return radius;
    }

    /**
     * Translation leaves face directions unchanged, so vertexNormals is kept and only cached
     * bounds are invalidated.
     */
    final void translate(int xOffset, int yOffset, int zOffset)
    {
        cacheState = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            vertexX[v] += xOffset;
            vertexY[v] += yOffset;
            vertexZ[v] += zOffset;
        }

    }

    /**
     * Rotates each vertex in the y-z plane by the table angle; x is untouched and results are
     * truncated by the >> 16 shift.
     */
    final void rotateY(int angle)
    {
        vertexNormals = null;
        cacheState = 0;
        int sin = sinTable[angle];
        int cos = cosTable[angle];
        for(int v = 0; v < vertexCount; v++)
        {
            int tz = vertexY[v] * cos - vertexZ[v] * sin >> 16;
            vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos >> 16;
            vertexY[v] = tz;
        }

    }

    /**
     * Finishes lighting deferred by applyLighting with retainShading false, unpacking ambience and
     * shadeFactor and lighting the current vertexNormals with the given light direction.
     * computeVertexLighting releases the normals, so this works once per model; copies made with
     * copyShading carry their own normals and packedOffset and can each be lit once.
     */
    final void applyPackedTransform(int lightX, int lightY, int lightZ)
    {
        int ambience = packedOffset >> 16;
        int shadeFactor = (packedOffset << 16) >> 16;
        computeVertexLighting(ambience, shadeFactor, lightX, lightY, lightZ);
    }

    /**
     * Drops every shared static buffer, scratch model and lookup table reference. Nothing in this
     * class recreates them, since the static initializer runs only once, so rendering and scratch
     * copies fail afterwards.
     */
    public static void releaseCaches()
    {
        scratchA = null;
        scratchIndexA = null;
        scratchB = null;
        scratchIndexB = null;
        offScreen = null;
        needsClip = null;
        projectedX = null;
        projectedY = null;
        vertexDepth = null;
        viewX = null;
        viewY = null;
        viewZ = null;
        bucketSizes = null;
        buckets = null;
        priorityCount = null;
        priorityFaces = null;
        depthOrderA = null;
        depthOrderB = null;
        priorityDepthSum = null;
        clipX = null;
        clipY = null;
        clipShade = null;
        pickedFaces = null;
        sinTable = null;
        cosTable = null;
        texturePalette = null;
        interpTable = null;
        lightTable = null;
    }

    /**
     * Like drawRotated but with perspective: screen position is centre + (coordinate << 9) / z
     * after the same pitch, yaw, roll, offset and camera steps. No near-plane marker is written
     * and renderFaces runs without clipping or picking.
     */
    final void drawOriented(int yaw, int roll, int pitch, int camera, int dx, int dy, int dz)
    {
        if(cacheState != 2 && cacheState != 1)
            computeSphere();
        int centerX = Rasterizer3D.centerX;
        int centerY = Rasterizer3D.centerY;
        int sinYaw = sinTable[yaw];
        int cosYaw = cosTable[yaw];
        int sinRoll = sinTable[roll];
        int cosRoll = cosTable[roll];
        int sinPitch = sinTable[pitch];
        int cosPitch = cosTable[pitch];
        int sinCamera = sinTable[camera];
        int cosCamera = cosTable[camera];
        int offset = dy * sinCamera + dz * cosCamera >> 16;
        for(int v = 0; v < vertexCount; v++)
        {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            if(pitch != 0)
            {
                int tx = y * sinPitch + x * cosPitch >> 16;
                y = y * cosPitch - x * sinPitch >> 16;
                x = tx;
            }
            if(yaw != 0)
            {
                int ty = y * cosYaw - z * sinYaw >> 16;
                z = y * sinYaw + z * cosYaw >> 16;
                y = ty;
            }
            if(roll != 0)
            {
                int tz = z * sinRoll + x * cosRoll >> 16;
                z = z * cosRoll - x * sinRoll >> 16;
                x = tz;
            }
            x += dx;
            y += dy;
            z += dz;
            int ty = y * cosCamera - z * sinCamera >> 16;
            z = y * sinCamera + z * cosCamera >> 16;
            y = ty;
            vertexDepth[v] = z - offset;
            projectedX[v] = centerX + (x << 9) / z;
            projectedY[v] = centerY + (y << 9) / z;
            if(textureCount > 0)
            {
                viewX[v] = x;
                viewY[v] = y;
                viewZ[v] = z;
            }
        }

        try
        {
            renderFaces(false, false, 0);
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    /**
     * Combines two frames on one skeleton: frame1 moves every group not listed in secondaryGroups,
     * frame2 moves only listed groups, and pivot steps (type 0) from both always run so each pass
     * computes its own centres. secondaryGroups must be sorted ascending and end with a value
     * above every group id, since the scan advances through it without a bounds check. frame2's
     * group ids are looked up in frame1's skeleton.
     */
    final void animateBlended(AnimationSet animator1, int frame1, AnimationSet animator2, int frame2, int secondaryGroups[])
    {
        if(frame1 == -1)
            return;
        if(secondaryGroups == null || frame2 == -1)
        {
            animate(animator1, frame1);
            return;
        }
        vertexNormals = null;
        cacheState = 0;
        FrameGroup frameModifiers1 = animator1.frameGroups[frame1];
        FrameGroup frameModifiers2 = animator2.frameGroups[frame2];
        Skeleton skeleton = frameModifiers1.skeleton;
        centerX = 0;
        centerY = 0;
        centerZ = 0;
        int index = 0;
        int currentGroup = secondaryGroups[index++];
        for(int i = 0; i < frameModifiers1.count; i++)
        {
            int groupId = frameModifiers1.indices[i];
            // Advances the sorted list until it reaches or passes groupId; e.g. with {3, 7, 9999},
            // group 1 stays at 3 (not listed, applied), 3 matches (skipped unless a pivot), and 5
            // moves on to 7 (not listed, applied).
            for(; groupId > currentGroup; currentGroup = secondaryGroups[index++]);
            if(groupId != currentGroup || skeleton.types[groupId] == 0)
                transformGroup(skeleton.types[groupId], skeleton.masks[groupId], frameModifiers1.offsetsX[i], frameModifiers1.offsetsY[i], frameModifiers1.offsetsZ[i]);
        }

        centerX = 0;
        centerY = 0;
        centerZ = 0;
        index = 0;
        currentGroup = secondaryGroups[index++];
        for(int i = 0; i < frameModifiers2.count; i++)
        {
            int groupId = frameModifiers2.indices[i];
            for(; groupId > currentGroup; currentGroup = secondaryGroups[index++]);
            // The condition is the inverse of the first pass apart from pivots, so each non-pivot
            // group is moved by at most one of the two frames.
            if(groupId == currentGroup || skeleton.types[groupId] == 0)
                transformGroup(skeleton.types[groupId], skeleton.masks[groupId], frameModifiers2.offsetsX[i], frameModifiers2.offsetsY[i], frameModifiers2.offsetsZ[i]);
        }

    }

    /**
     * Applies each step of one frame in order, starting from a zero pivot. Without vertex groups
     * or with frame -1 nothing happens. Steps change the stored positions in place, so applying a
     * frame twice moves the vertices twice.
     */
    final void animate(AnimationSet animator, int frameId)
    {
        if(vertexGroups == null)
            return;
        if(frameId == -1)
            return;
        vertexNormals = null;
        cacheState = 0;
        FrameGroup frame = animator.frameGroups[frameId];
        Skeleton skeleton = frame.skeleton;
        centerX = 0;
        centerY = 0;
        centerZ = 0;
        for(int m = 0; m < frame.count; m++)
        {
            int groupId = frame.indices[m];
            transformGroup(skeleton.types[groupId], skeleton.masks[groupId], frame.offsetsX[m], frame.offsetsY[m], frame.offsetsZ[m]);
        }

    }

    /**
     * Clips a face against the plane z = 50 and draws what remains. A vertex in front keeps its
     * screen point; a vertex behind is replaced by the crossing points on its edges to vertices in
     * front, taken in an order that keeps the outline's winding. One vertex in front yields a
     * triangle, two yield a quad split into two triangles, and none yields nothing. Shades are
     * interpolated along each edge with the same fraction.
     */
    private final void drawClippedFace(int face)
    {
        int centerX = Rasterizer3D.centerX;
        int centerY = Rasterizer3D.centerY;
        int clipCount = 0;
        int vA = faceVertA[face];
        int vB = faceVertB[face];
        int vC = faceVertC[face];
        int depthA = viewZ[vA];
        int depthB = viewZ[vB];
        int depthC = viewZ[vC];
        if(faceAlpha == null)
            Rasterizer3D.alpha = 0;
        else
            Rasterizer3D.alpha = faceAlpha[face];
        // Vertices behind the near plane (z < 50) are replaced by edge intersections
        if(depthA >= 50)
        {
            clipX[clipCount] = projectedX[vA];
            clipY[clipCount] = projectedY[vA];
            clipShade[clipCount++] = colorA[face];
        } else
        {
            int x = viewX[vA];
            int y = viewY[vA];
            int intensity = colorA[face];
            if(depthC >= 50)
            {
                int dz = 50 - depthA;
                // t, applied with >> 16, is the fraction of the edge from A toward C at which z
                // reaches 50; e.g. a t of 32768 places the point halfway. The new point lies on z
                // = 50, so it is projected by dividing by 50 rather than by its own z.
                int t = dz * interpTable[depthC - depthA];
                clipX[clipCount] = centerX + (((x + ((viewX[vC] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vC] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorC[face] - intensity) * t >> 16);
            }
            if(depthB >= 50)
            {
                int dz = 50 - depthA;
                int t = dz * interpTable[depthB - depthA];
                clipX[clipCount] = centerX + (((x + ((viewX[vB] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vB] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorB[face] - intensity) * t >> 16);
            }
        }
        if(depthB >= 50)
        {
            clipX[clipCount] = projectedX[vB];
            clipY[clipCount] = projectedY[vB];
            clipShade[clipCount++] = colorB[face];
        } else
        {
            int x = viewX[vB];
            int y = viewY[vB];
            int intensity = colorB[face];
            if(depthA >= 50)
            {
                int dz = 50 - depthB;
                int t = dz * interpTable[depthA - depthB];
                clipX[clipCount] = centerX + (((x + ((viewX[vA] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vA] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorA[face] - intensity) * t >> 16);
            }
            if(depthC >= 50)
            {
                int dz = 50 - depthB;
                int t = dz * interpTable[depthC - depthB];
                clipX[clipCount] = centerX + (((x + ((viewX[vC] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vC] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorC[face] - intensity) * t >> 16);
            }
        }
        if(depthC >= 50)
        {
            clipX[clipCount] = projectedX[vC];
            clipY[clipCount] = projectedY[vC];
            clipShade[clipCount++] = colorC[face];
        } else
        {
            int x = viewX[vC];
            int y = viewY[vC];
            int intensity = colorC[face];
            if(depthB >= 50)
            {
                int dz = 50 - depthC;
                int t = dz * interpTable[depthB - depthC];
                clipX[clipCount] = centerX + (((x + ((viewX[vB] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vB] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorB[face] - intensity) * t >> 16);
            }
            if(depthA >= 50)
            {
                int dz = 50 - depthC;
                int t = dz * interpTable[depthA - depthC];
                clipX[clipCount] = centerX + (((x + ((viewX[vA] - x) * t >> 16)) << 9) / 50);
                clipY[clipCount] = centerY + (((y + ((viewY[vA] - y) * t >> 16)) << 9) / 50);
                clipShade[clipCount++] = intensity + ((colorA[face] - intensity) * t >> 16);
            }
        }
        int x1 = clipX[0];
        int x2 = clipX[1];
        int x3 = clipX[2];
        int y1 = clipY[0];
        int y2 = clipY[1];
        int y3 = clipY[2];
        // clipEdges is reset here so the value left by the previous face does not carry over.
        Rasterizer3D.clipEdges = false;
        if(clipCount == 3)
        {
            if(x1 < 0 || x2 < 0 || x3 < 0 || x1 > Rasterizer3D.viewportWidth || x2 > Rasterizer3D.viewportWidth || x3 > Rasterizer3D.viewportWidth)
                Rasterizer3D.clipEdges = true;
            int effectiveType;
            if(faceFlags == null)
                effectiveType = 0;
            else
                effectiveType = faceFlags[face] & 3;
            if(effectiveType == 0)
                Rasterizer3D.drawShadedTriangle(y1, y2, y3, x1, x2, x3, clipShade[0], clipShade[1], clipShade[2]);
            else
            if(effectiveType == 1)
                Rasterizer3D.drawFlatTriangle(y1, y2, y3, x1, x2, x3, texturePalette[colorA[face]]);
            else
            if(effectiveType == 2)
            {
                // Texture mapping still uses the original texture vertices, so the pattern is
                // unaffected by clipping.
                int textureIndex = faceFlags[face] >> 2;
                int textureVertexA = texVertA[textureIndex];
                int textureVertexB = texVertB[textureIndex];
                int textureVertexC = texVertC[textureIndex];
                Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, clipShade[0], clipShade[1], clipShade[2], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
            }
            else
            if(effectiveType == 3)
            {
                int textureIndex = faceFlags[face] >> 2;
                int textureVertexA = texVertA[textureIndex];
                int textureVertexB = texVertB[textureIndex];
                int textureVertexC = texVertC[textureIndex];
                Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, colorA[face], colorA[face], colorA[face], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
            }
        }
        if(clipCount == 4)
        {
            if(x1 < 0 || x2 < 0 || x3 < 0 || x1 > Rasterizer3D.viewportWidth || x2 > Rasterizer3D.viewportWidth || x3 > Rasterizer3D.viewportWidth || clipX[3] < 0 || clipX[3] > Rasterizer3D.viewportWidth)
                Rasterizer3D.clipEdges = true;
            int effectiveType;
            if(faceFlags == null)
                effectiveType = 0;
            else
                effectiveType = faceFlags[face] & 3;
            if(effectiveType == 0)
            {
                Rasterizer3D.drawShadedTriangle(y1, y2, y3, x1, x2, x3, clipShade[0], clipShade[1], clipShade[2]);
                // The quad is fanned from its first point as triangles (0, 1, 2) and (0, 2, 3).
                Rasterizer3D.drawShadedTriangle(y1, y3, clipY[3], x1, x3, clipX[3], clipShade[0], clipShade[2], clipShade[3]);
                return;
            }
            if(effectiveType == 1)
            {
                int faceColor = texturePalette[colorA[face]];
                Rasterizer3D.drawFlatTriangle(y1, y2, y3, x1, x2, x3, faceColor);
                Rasterizer3D.drawFlatTriangle(y1, y3, clipY[3], x1, x3, clipX[3], faceColor);
                return;
            }
            if(effectiveType == 2)
            {
                int textureIndex = faceFlags[face] >> 2;
                int textureVertexA = texVertA[textureIndex];
                int textureVertexB = texVertB[textureIndex];
                int textureVertexC = texVertC[textureIndex];
                Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, clipShade[0], clipShade[1], clipShade[2], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
                Rasterizer3D.drawTexturedTriangle(y1, y3, clipY[3], x1, x3, clipX[3], clipShade[0], clipShade[2], clipShade[3], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
                return;
            }
            if(effectiveType == 3)
            {
                int textureIndex = faceFlags[face] >> 2;
                int textureVertexA = texVertA[textureIndex];
                int textureVertexB = texVertB[textureIndex];
                int textureVertexC = texVertC[textureIndex];
                Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, colorA[face], colorA[face], colorA[face], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
                Rasterizer3D.drawTexturedTriangle(y1, y3, clipY[3], x1, x3, clipX[3], colorA[face], colorA[face], colorA[face], viewX[textureVertexA], viewX[textureVertexB], viewX[textureVertexC], viewY[textureVertexA], viewY[textureVertexB], viewY[textureVertexC], viewZ[textureVertexA], viewZ[textureVertexB], viewZ[textureVertexC], faceColor[face]);
            }
        }
    }

    /**
     * Main scene draw: culls the model by its bounds, optionally tests the mouse, transforms each
     * vertex by its own rotation about y, the offset and the camera's yaw and pitch (passed as
     * sine and cosine), and renders. uid is recorded in pickedFaces on a hit, and values of 0 or
     * less disable picking. Vertices nearer than z = 50 get the -5000 marker and switch
     * renderFaces into clipping mode.
     */
    final void animateAll(int rotation, int pitchSine, int pitchCosine, int yawSine, int yawCosine, int offsetX, int offsetY, int offsetZ, int uid)
    {
        if(cacheState != 1)
            computeBounds();
        // The model origin is rotated by yaw and then pitch to get its camera depth projectedZ,
        // and screenRadius is the horizontal radius seen through the pitch. Shift binds after
        // subtraction here, so this is (a - b) >> 16.
        int rotatedZ = offsetZ * yawCosine - offsetX * yawSine >> 16;
        int projectedZ = offsetY * pitchSine + rotatedZ * pitchCosine >> 16;
        int screenRadius = radius * pitchCosine >> 16;
        int farZ = projectedZ + screenRadius;
        // Culls when even the far side of the bounds is within 50 units of the camera, or the
        // centre is 3500 or more away.
        if(farZ <= 50 || projectedZ >= 3500)
            return;
        // Reject models whose bounding sphere lies outside the viewport
        int rotatedX = offsetZ * yawSine + offsetX * yawCosine >> 16;
        // Shift again binds after the addition: (rotatedX - radius) << 9. Dividing by farZ gives
        // the edge's screen offset at the far side, where it appears closest to the centre.
        int leftScreenX = rotatedX - radius << 9;
        if(leftScreenX / farZ >= Rasterizer3D.clipMaxX)
            return;
        int rightScreenX = rotatedX + radius << 9;
        if(rightScreenX / farZ <= Rasterizer3D.clipMinX)
            return;
        int rotatedY = offsetY * pitchCosine - rotatedZ * pitchSine >> 16;
        int radiusY = radius * pitchSine >> 16;
        int bottomScreenY = rotatedY + radiusY << 9;
        if(bottomScreenY / farZ <= Rasterizer3D.clipMinY)
            return;
        // The top edge also adds extentUp, the model's reach above its origin, projected by the
        // pitch.
        int topScreenY = rotatedY - (radiusY + (extentUp * pitchCosine >> 16)) << 9;
        if(topScreenY / farZ >= Rasterizer3D.clipMaxY)
            return;
        int nearExtent = screenRadius + (extentUp * pitchSine >> 16);
        boolean clipped = false;
        // When the nearest extent comes within 50 units some vertices may be clipped, and clipping
        // needs view coordinates, as do textures.
        boolean projectedBehind = projectedZ - nearExtent <= 50;
        boolean keepView = projectedBehind || textureCount > 0;
        boolean pickFaces = false;
        if(uid > 0 && pickingActive)
        {
            // The pick box is widened: on each axis the edge farther from the centre divides by
            // nearZ, clamped to at least 50, so the box covers the model at any depth within its
            // bounds.
            int nearZ = projectedZ - screenRadius;
            if(nearZ <= 50)
                nearZ = 50;
            int leftSceneX;
            int rightSceneX;
            if(rotatedX > 0)
            {
                leftSceneX = leftScreenX / farZ;
                rightSceneX = rightScreenX / nearZ;
            } else
            {
                rightSceneX = rightScreenX / farZ;
                leftSceneX = leftScreenX / nearZ;
            }
            int topSceneY;
            int bottomSceneY;
            if(rotatedY > 0)
            {
                topSceneY = topScreenY / farZ;
                bottomSceneY = bottomScreenY / nearZ;
            } else
            {
                bottomSceneY = bottomScreenY / farZ;
                topSceneY = topScreenY / nearZ;
            }
            int relativeX = mouseX - Rasterizer3D.centerX;
            int relativeY = mouseY - Rasterizer3D.centerY;
            // Pickable models are recorded straight from this box; others set pickFaces so
            // renderFaces tests individual triangles.
            if(relativeX > leftSceneX && relativeX < rightSceneX && relativeY > topSceneY && relativeY < bottomSceneY)
                if(pickable)
                    pickedFaces[pickCount++] = uid;
                else
                    pickFaces = true;
        }
        int centerXScreen = Rasterizer3D.centerX;
        int centerYScreen = Rasterizer3D.centerY;
        int sinRotation = 0;
        int cosRotation = 0;
        if(rotation != 0)
        {
            sinRotation = sinTable[rotation];
            cosRotation = cosTable[rotation];
        }
        for(int v = 0; v < vertexCount; v++)
        {
            int x = vertexX[v];
            int y = vertexY[v];
            int z = vertexZ[v];
            if(rotation != 0)
            {
                int rx = z * sinRotation + x * cosRotation >> 16;
                z = z * cosRotation - x * sinRotation >> 16;
                x = rx;
            }
            x += offsetX;
            y += offsetY;
            z += offsetZ;
            int tx = z * yawSine + x * yawCosine >> 16;
            z = z * yawCosine - x * yawSine >> 16;
            x = tx;
            int ty = y * pitchCosine - z * pitchSine >> 16;
            z = y * pitchSine + z * pitchCosine >> 16;
            y = ty;
            vertexDepth[v] = z - projectedZ;
            // A vertex nearer than 50 cannot be projected; renderFaces checks only projectedX for
            // the marker, so projectedY is left as it was.
            if(z >= 50)
            {
                projectedX[v] = centerXScreen + (x << 9) / z;
                projectedY[v] = centerYScreen + (y << 9) / z;
            } else
            {
                projectedX[v] = -5000;
                clipped = true;
            }
            if(keepView)
            {
                viewX[v] = x;
                viewY[v] = y;
                viewZ[v] = z;
            }
        }

        // Exceptions from sorting or drawing are swallowed, so a failing model just stops drawing
        // partway.
        try
        {
            renderFaces(clipped, pickFaces, uid);
        }
        catch(Exception _ex) { }
    }

    /**
     * Decodes the packed format: an 18-byte footer gives counts, feature flags and the lengths of
     * the three vertex delta streams and the face index stream, and the data sections lie back to
     * back in the order the offsets are summed below. Five readers over the same buffer walk
     * different sections in parallel.
     */
    private Model(byte buffer[])
    {
        faceCount = 0;
        vertexCount = 0;
        ByteReader header = new ByteReader(buffer);
        ByteReader flags = new ByteReader(buffer);
        ByteReader yStreamReader = new ByteReader(buffer);
        ByteReader zStreamReader = new ByteReader(buffer);
        ByteReader labelReader = new ByteReader(buffer);
        // Footer: vertex and face counts (2 bytes each), texture count, then one byte each for
        // face flags, priority mode, alpha, face labels and vertex labels, then four 2-byte stream
        // lengths, 18 bytes in all.
        header.position = buffer.length - 18;
        int vertexCount = header.readUnsignedShortBig((byte)-126);
        int faceCount = header.readUnsignedShortBig((byte)3);
        int textureCount = header.readUnsignedByte(-1025);
        int useFaceFlags = header.readUnsignedByte(-1025);
        int facePriorityType = header.readUnsignedByte(-1025);
        int useFaceAlpha = header.readUnsignedByte(-1025);
        int faceLabelFlag = header.readUnsignedByte(-1025);
        int vertexLabelFlag = header.readUnsignedByte(-1025);
        int vXLength = header.readUnsignedShortBig((byte)-123);
        int vYLength = header.readUnsignedShortBig((byte)-107);
        int vZLength = header.readUnsignedShortBig((byte)-116);
        int faceDataLength = header.readUnsignedShortBig((byte)38);
        int i = 0;
        int vertexFlagsOffset = i;
        i += vertexCount;
        int faceTypesOffset = i;
        i += faceCount;
        int facePriorityOffset = i;
        // A priority byte of 255 means one priority per face; any other value is a single priority
        // for all faces, carried as a negative offset p -> -p - 1 and decoded back later, e.g. 5
        // -> -6 -> 5.
        if(facePriorityType == 255)
            i += faceCount;
        else
            facePriorityOffset = -facePriorityType - 1;
        int faceLabelsOffset = i;
        if(faceLabelFlag == 1)
            i += faceCount;
        else
            faceLabelsOffset = -1;
        int faceFlagsOffset = i;
        if(useFaceFlags == 1)
            i += faceCount;
        else
            faceFlagsOffset = -1;
        int vertexLabelsOffset = i;
        if(vertexLabelFlag == 1)
            i += vertexCount;
        else
            vertexLabelsOffset = -1;
        int faceAlphaOffset = i;
        if(useFaceAlpha == 1)
            i += faceCount;
        else
            faceAlphaOffset = -1;
        int faceDataOffset = i;
        i += faceDataLength;
        int faceColorOffset = i;
        // Face colours take 2 bytes each and each texture triangle 6 bytes, three 2-byte vertex
        // indices.
        i += faceCount * 2;
        int textureOffset = i;
        i += textureCount * 6;
        int vXOffset = i;
        i += vXLength;
        int vYOffset = i;
        i += vYLength;
        int vZOffset = i;
        i += vZLength;
        this.vertexCount = vertexCount;
        this.faceCount = faceCount;
        this.textureCount = textureCount;
        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        faceVertA = new int[faceCount];
        faceVertB = new int[faceCount];
        faceVertC = new int[faceCount];
        texVertA = new int[textureCount];
        texVertB = new int[textureCount];
        texVertC = new int[textureCount];
        if(vertexLabelsOffset >= 0)
            vertexLabels = new int[vertexCount];
        if(faceFlagsOffset >= 0)
            faceFlags = new int[faceCount];
        if(facePriorityOffset >= 0)
            facePriority = new int[faceCount];
        else
            defaultPriority = -facePriorityOffset - 1;
        if(faceAlphaOffset >= 0)
            faceAlpha = new int[faceCount];
        if(faceLabelsOffset >= 0)
            faceLabels = new int[faceCount];
        faceColor = new int[faceCount];
        // The readers are reused: header walks the vertex flag bytes and the other three the x, y
        // and z delta streams. labelReader is read only when labels exist, so a -1 position is
        // never used.
        header.position = vertexFlagsOffset;
        flags.position = vXOffset;
        yStreamReader.position = vYOffset;
        zStreamReader.position = vZOffset;
        labelReader.position = vertexLabelsOffset;
        int x = 0;
        int y = 0;
        int z = 0;
        for(int v = 0; v < vertexCount; v++)
        {
            // Bits 1, 2 and 4 say whether this vertex has an x, y or z delta; a missing delta
            // repeats the previous coordinate. Positions are running sums, e.g. x deltas 10 and -3
            // give x 10 then 7.
            int vertexFlags = header.readUnsignedByte(-1025);
            int dx = 0;
            if((vertexFlags & 1) != 0)
                dx = flags.readSmartSigned(118);
            int dy = 0;
            if((vertexFlags & 2) != 0)
                dy = yStreamReader.readSmartSigned(103);
            int dz = 0;
            if((vertexFlags & 4) != 0)
                dz = zStreamReader.readSmartSigned(79);
            vertexX[v] = x + dx;
            vertexY[v] = y + dy;
            vertexZ[v] = z + dz;
            x = vertexX[v];
            y = vertexY[v];
            z = vertexZ[v];
            if(vertexLabels != null)
                vertexLabels[v] = labelReader.readUnsignedByte(-1025);
        }

        // Second pass over faces: the colour, then each optional per-face byte, each read in step
        // from its own section.
        header.position = faceColorOffset;
        flags.position = faceFlagsOffset;
        yStreamReader.position = facePriorityOffset;
        zStreamReader.position = faceAlphaOffset;
        labelReader.position = faceLabelsOffset;
        for(int f = 0; f < faceCount; f++)
        {
            faceColor[f] = header.readUnsignedShortBig((byte)109);
            if(faceFlags != null)
                faceFlags[f] = flags.readUnsignedByte(-1025);
            if(facePriority != null)
                facePriority[f] = yStreamReader.readUnsignedByte(-1025);
            if(faceAlpha != null)
                faceAlpha[f] = zStreamReader.readUnsignedByte(-1025);
            if(faceLabels != null)
                faceLabels[f] = labelReader.readUnsignedByte(-1025);
        }

        header.position = faceDataOffset;
        flags.position = faceTypesOffset;
        int a = 0;
        int b = 0;
        int c = 0;
        int offsetBase = 0;
        // Face indices are delta-encoded and may reuse vertices of the previous face
        for(int f = 0; f < faceCount; f++)
        {
            // Type 1 reads three new indices, each relative to the one before; types 2-4 reuse two
            // vertices of the previous face and read one new c. E.g. type 1 with deltas 0, 1, 1
            // gives (0, 1, 2); type 2 with delta 1 then gives (0, 2, 3), while type 3 from (0, 1,
            // 2) would give (2, 1, 3). Any other type leaves the face at (0, 0, 0) and the strip
            // state unchanged.
            int type = flags.readUnsignedByte(-1025);
            if(type == 1)
            {
                a = header.readSmartSigned(92) + offsetBase;
                b = header.readSmartSigned(116) + a;
                c = header.readSmartSigned(101) + b;
                offsetBase = c;
                faceVertA[f] = a;
                faceVertB[f] = b;
                faceVertC[f] = c;
            }
            if(type == 2)
            {
                b = c;
                c = header.readSmartSigned(85) + offsetBase;
                offsetBase = c;
                faceVertA[f] = a;
                faceVertB[f] = b;
                faceVertC[f] = c;
            }
            if(type == 3)
            {
                a = c;
                c = header.readSmartSigned(101) + offsetBase;
                offsetBase = c;
                faceVertA[f] = a;
                faceVertB[f] = b;
                faceVertC[f] = c;
            }
            if(type == 4)
            {
                int temp = a;
                a = b;
                b = temp;
                c = header.readSmartSigned(54) + offsetBase;
                offsetBase = c;
                faceVertA[f] = a;
                faceVertB[f] = b;
                faceVertC[f] = c;
            }
        }

        header.position = textureOffset;
        for(int t = 0; t < textureCount; t++)
        {
            texVertA[t] = header.readUnsignedShortBig((byte)21);
            texVertB[t] = header.readUnsignedShortBig((byte)-97);
            texVertC[t] = header.readUnsignedShortBig((byte)81);
        }

    }

    /**
     * Creates an empty model; the scratch models start this way and receive their arrays from
     * copyInto.
     */
    public Model()
    {
        faceCount = 0;
        vertexCount = 0;
    }

    /**
     * Merges models into one, joining vertices at identical positions. A first pass sums counts
     * and decides which optional arrays are needed; arrays are sized for the case where nothing is
     * shared, and the counters are then reset to serve as append cursors. Null entries are
     * skipped. Per-face priorities are kept only when some model has them or the defaults differ;
     * otherwise the common default stays in defaultPriority.
     */
    Model(Model models[], int modelCount)
    {
        faceCount = 0;
        vertexCount = 0;
        boolean hasFaceFlags = false;
        boolean hasFacePriorities = false;
        boolean hasFaceAlphas = false;
        boolean hasFaceLabels = false;
        vertexCount = 0;
        faceCount = 0;
        textureCount = 0;
        defaultPriority = -1;
        for(int i = 0; i < modelCount; i++)
        {
            Model model = models[i];
            if(model != null)
            {
                vertexCount += model.vertexCount;
                faceCount += model.faceCount;
                textureCount += model.textureCount;
                hasFaceFlags |= model.faceFlags == null ? false : true;
                if(model.facePriority != null)
                {
                    hasFacePriorities = true;
                } else
                {
                    // The first model without per-face priorities sets the shared default; any
                    // later one with a different default forces a per-face array.
                    if(defaultPriority == -1)
                        defaultPriority = model.defaultPriority;
                    if(defaultPriority != model.defaultPriority)
                        hasFacePriorities = true;
                }
                hasFaceAlphas |= model.faceAlpha == null ? false : true;
                hasFaceLabels |= model.faceLabels == null ? false : true;
            }
        }

        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        vertexLabels = new int[vertexCount];
        faceVertA = new int[faceCount];
        faceVertB = new int[faceCount];
        faceVertC = new int[faceCount];
        texVertA = new int[textureCount];
        texVertB = new int[textureCount];
        texVertC = new int[textureCount];
        if(hasFaceFlags)
            faceFlags = new int[faceCount];
        if(hasFacePriorities)
            facePriority = new int[faceCount];
        if(hasFaceAlphas)
            faceAlpha = new int[faceCount];
        if(hasFaceLabels)
            faceLabels = new int[faceCount];
        faceColor = new int[faceCount];
        vertexCount = 0;
        faceCount = 0;
        textureCount = 0;
        int textureBase = 0;
        for(int i = 0; i < modelCount; i++)
        {
            Model model = models[i];
            if(model != null)
            {
                for(int j = 0; j < model.faceCount; j++)
                {
                    if(hasFaceFlags)
                    {
                        if(model.faceFlags == null)
                        {
                            faceFlags[faceCount] = 0;
                        } else
                        {
                            // Textured faces (bit value 2) have their texture index shifted past
                            // the textures of earlier models; e.g. flag 6 (texture 1, type 2)
                            // after 3 textures becomes 6 + 12 = 18, texture 4, type 2.
                            int type = model.faceFlags[j];
                            if((type & 2) == 2)
                                type += textureBase << 2;
                            faceFlags[faceCount] = type;
                        }
                    }
                    if(hasFacePriorities)
                        if(model.facePriority == null)
                            facePriority[faceCount] = model.defaultPriority;
                        else
                            facePriority[faceCount] = model.facePriority[j];
                    if(hasFaceAlphas)
                        if(model.faceAlpha == null)
                            faceAlpha[faceCount] = 0;
                        else
                            faceAlpha[faceCount] = model.faceAlpha[j];
                    // Faces from models without labels keep label 0 from allocation; the same
                    // holds for vertex labels.
                    if(hasFaceLabels && model.faceLabels != null)
                        faceLabels[faceCount] = model.faceLabels[j];
                    faceColor[faceCount] = model.faceColor[j];
                    faceVertA[faceCount] = findOrAddVertex(model, model.faceVertA[j]);
                    faceVertB[faceCount] = findOrAddVertex(model, model.faceVertB[j]);
                    faceVertC[faceCount] = findOrAddVertex(model, model.faceVertC[j]);
                    faceCount++;
                }

                for(int j = 0; j < model.textureCount; j++)
                {
                    texVertA[textureCount] = findOrAddVertex(model, model.texVertA[j]);
                    texVertB[textureCount] = findOrAddVertex(model, model.texVertB[j]);
                    texVertC[textureCount] = findOrAddVertex(model, model.texVertC[j]);
                    textureCount++;
                }

                textureBase += model.textureCount;
            }
        }

    }

    /**
     * Concatenates already lit models without joining vertices: each model's vertices are appended
     * and its face and texture indices shifted by vertexBase. Every non-null model must have
     * colorA..C, since those lit colours are copied for each face; labels and groups are not
     * carried over.
     */
    Model(Model models[], int modelCount, boolean flag)
    {
        faceCount = 0;
        vertexCount = 0;
        boolean hasFaceFlag = false;
        boolean hasFacePriorities = false;
        boolean hasFaceAlphas = false;
        boolean hasColors = false;
        vertexCount = 0;
        faceCount = 0;
        textureCount = 0;
        defaultPriority = -1;
        for(int i = 0; i < modelCount; i++)
        {
            Model model = models[i];
            if(model != null)
            {
                vertexCount += model.vertexCount;
                faceCount += model.faceCount;
                textureCount += model.textureCount;
                hasFaceFlag |= model.faceFlags == null ? false : true;
                if(model.facePriority != null)
                {
                    hasFacePriorities = true;
                } else
                {
                    if(defaultPriority == -1)
                        defaultPriority = model.defaultPriority;
                    if(defaultPriority != model.defaultPriority)
                        hasFacePriorities = true;
                }
                hasFaceAlphas |= model.faceAlpha == null ? false : true;
                hasColors |= model.faceColor == null ? false : true;
            }
        }

        vertexX = new int[vertexCount];
        vertexY = new int[vertexCount];
        vertexZ = new int[vertexCount];
        faceVertA = new int[faceCount];
        faceVertB = new int[faceCount];
        faceVertC = new int[faceCount];
        colorA = new int[faceCount];
        colorB = new int[faceCount];
        colorC = new int[faceCount];
        texVertA = new int[textureCount];
        texVertB = new int[textureCount];
        texVertC = new int[textureCount];
        if(hasFaceFlag)
            faceFlags = new int[faceCount];
        if(hasFacePriorities)
            facePriority = new int[faceCount];
        if(hasFaceAlphas)
            faceAlpha = new int[faceCount];
        if(hasColors)
            faceColor = new int[faceCount];
        vertexCount = 0;
        faceCount = 0;
        textureCount = 0;
        int textureBase = 0;
        for(int i = 0; i < modelCount; i++)
        {
            Model model = models[i];
            if(model != null)
            {
                int vertexBase = vertexCount;
                for(int j = 0; j < model.vertexCount; j++)
                {
                    vertexX[vertexCount] = model.vertexX[j];
                    vertexY[vertexCount] = model.vertexY[j];
                    vertexZ[vertexCount] = model.vertexZ[j];
                    vertexCount++;
                }

                for(int j = 0; j < model.faceCount; j++)
                {
                    faceVertA[faceCount] = model.faceVertA[j] + vertexBase;
                    faceVertB[faceCount] = model.faceVertB[j] + vertexBase;
                    faceVertC[faceCount] = model.faceVertC[j] + vertexBase;
                    colorA[faceCount] = model.colorA[j];
                    colorB[faceCount] = model.colorB[j];
                    colorC[faceCount] = model.colorC[j];
                    if(hasFaceFlag)
                        if(model.faceFlags == null)
                        {
                            faceFlags[faceCount] = 0;
                        } else
                        {
                            int type = model.faceFlags[j];
                            if((type & 2) == 2)
                                type += textureBase << 2;
                            faceFlags[faceCount] = type;
                        }
                    if(hasFacePriorities)
                        if(model.facePriority == null)
                            facePriority[faceCount] = model.defaultPriority;
                        else
                            facePriority[faceCount] = model.facePriority[j];
                    if(hasFaceAlphas)
                        if(model.faceAlpha == null)
                            faceAlpha[faceCount] = 0;
                        else
                            faceAlpha[faceCount] = model.faceAlpha[j];
                    if(hasColors && model.faceColor != null)
                        faceColor[faceCount] = model.faceColor[j];
                    faceCount++;
                }

                for(int j = 0; j < model.textureCount; j++)
                {
                    texVertA[textureCount] = model.texVertA[j] + vertexBase;
                    texVertB[textureCount] = model.texVertB[j] + vertexBase;
                    texVertC[textureCount] = model.texVertC[j] + vertexBase;
                    textureCount++;
                }

                textureBase += model.textureCount;
            }
        }

    }

    /**
     * Builds a model whose chosen parts can change independently: vertex positions, base colours
     * and alpha are either copied or shared, and everything else is shared by reference. colorA..C
     * are not copied, so the result must be lit before it is drawn. Copying colours requires
     * source.faceColor to exist, and unshared alpha is always a fresh array, zeros when the source
     * had none.
     */
    Model(Model source, boolean shareVertices, boolean shareColors, boolean shareAlpha)
    {
        faceCount = 0;
        vertexCount = 0;
        vertexCount = source.vertexCount;
        faceCount = source.faceCount;
        textureCount = source.textureCount;
        if(!shareVertices)
        {
            vertexX = new int[vertexCount];
            vertexY = new int[vertexCount];
            vertexZ = new int[vertexCount];
            for(int v = 0; v < vertexCount; v++)
            {
                vertexX[v] = source.vertexX[v];
                vertexY[v] = source.vertexY[v];
                vertexZ[v] = source.vertexZ[v];
            }

        } else
        {
            vertexX = source.vertexX;
            vertexY = source.vertexY;
            vertexZ = source.vertexZ;
        }
        if(!shareColors)
        {
            faceColor = new int[faceCount];
            for(int f = 0; f < faceCount; f++)
                faceColor[f] = source.faceColor[f];

        } else
        {
            faceColor = source.faceColor;
        }
        if(!shareAlpha)
        {
            faceAlpha = new int[faceCount];
            if(source.faceAlpha == null)
            {
                for(int i = 0; i < faceCount; i++)
                    faceAlpha[i] = 0;

            } else
            {
                for(int i = 0; i < faceCount; i++)
                    faceAlpha[i] = source.faceAlpha[i];

            }
        } else
        {
            faceAlpha = source.faceAlpha;
        }
        // Labels are shared, so buildGroups on this copy builds its own groups and nulls only this
        // copy's reference.
        vertexLabels = source.vertexLabels;
        faceLabels = source.faceLabels;
        faceFlags = source.faceFlags;
        faceVertA = source.faceVertA;
        faceVertB = source.faceVertB;
        faceVertC = source.faceVertC;
        facePriority = source.facePriority;
        defaultPriority = source.defaultPriority;
        texVertA = source.texVertA;
        texVertB = source.texVertB;
        texVertC = source.texVertC;
        pickable = source.pickable;
    }

    /**
     * Shares x and z but may copy y, so vertical changes can be made without altering the source.
     * copyShading deep-copies lit colours, flags and vertex normals, which the source must still
     * hold, while sharing savedNormals. packedOffset is carried over so applyPackedTransform can
     * relight the copy.
     */
    Model(Model source, boolean copyHeights, boolean copyShading)
    {
        faceCount = 0;
        vertexCount = 0;
        vertexCount = source.vertexCount;
        faceCount = source.faceCount;
        textureCount = source.textureCount;
        if(copyHeights)
        {
            vertexY = new int[vertexCount];
            for(int v = 0; v < vertexCount; v++)
                vertexY[v] = source.vertexY[v];

        } else
        {
            vertexY = source.vertexY;
        }
        if(copyShading)
        {
            colorA = new int[faceCount];
            colorB = new int[faceCount];
            colorC = new int[faceCount];
            for(int f = 0; f < faceCount; f++)
            {
                colorA[f] = source.colorA[f];
                colorB[f] = source.colorB[f];
                colorC[f] = source.colorC[f];
            }

            faceFlags = new int[faceCount];
            if(source.faceFlags == null)
            {
                for(int f = 0; f < faceCount; f++)
                    faceFlags[f] = 0;

            } else
            {
                for(int f = 0; f < faceCount; f++)
                    faceFlags[f] = source.faceFlags[f];

            }
            vertexNormals = new VertexNormal[vertexCount];
            for(int v = 0; v < vertexCount; v++)
            {
                VertexNormal normal = vertexNormals[v] = new VertexNormal();
                VertexNormal srcNormal = source.vertexNormals[v];
                normal.x = srcNormal.x;
                normal.y = srcNormal.y;
                normal.z = srcNormal.z;
                normal.magnitude = srcNormal.magnitude;
            }

            savedNormals = source.savedNormals;
        } else
        {
            colorA = source.colorA;
            colorB = source.colorB;
            colorC = source.colorC;
            faceFlags = source.faceFlags;
        }
        vertexX = source.vertexX;
        vertexZ = source.vertexZ;
        faceColor = source.faceColor;
        faceAlpha = source.faceAlpha;
        facePriority = source.facePriority;
        defaultPriority = source.defaultPriority;
        faceVertA = source.faceVertA;
        faceVertB = source.faceVertB;
        faceVertC = source.faceVertC;
        texVertA = source.texVertA;
        texVertB = source.texVertB;
        texVertC = source.texVertC;
        pickable = source.pickable;
        packedOffset = source.packedOffset;
    }

    /**
     * Sum of unit face normals per vertex plus a contribution count, built by applyLighting; null
     * when no lighting is pending or after geometry changes.
     */
    VertexNormal vertexNormals[];
    int faceCount;
    /**
     * Priority used by every face when facePriority is null.
     */
    private int defaultPriority;
    int vertexCount;
    /**
     * Per-vertex label bytes from the data, consumed by buildGroups.
     */
    private int vertexLabels[];
    /**
     * Vertex indices of each triangle; the order A, B, C sets the winding used by the front-face
     * tests.
     */
    int faceVertA[];
    int faceVertB[];
    int faceVertC[];
    /**
     * Lit colour at each corner of each face; flat and type 3 faces use only colorA.
     */
    private int colorA[];
    private int colorB[];
    private int colorC[];
    int vertexX[];
    int vertexY[];
    int vertexZ[];
    /**
     * Base colour per face; textured faces also pass it as the last argument of
     * drawTexturedTriangle.
     */
    private int faceColor[];
    private int faceAlpha[];
    /**
     * The low two bits select the draw type (value 1 is also lit flat in applyLighting, value 2
     * also uses lightTable in shade), the bits above index a texture triangle, and -1 hides the
     * face.
     */
    int faceFlags[];
    /**
     * Per-face level 0..11 used by the priority ordering in renderFaces; null means plain depth
     * order.
     */
    private int facePriority[];
    private int faceLabels[];
    /**
     * Vertex and face index lists per label, built by buildGroups and addressed by skeleton masks.
     */
    private int vertexGroups[][];
    private int faceGroups[][];
    private int textureCount;
    private int texVertA[];
    private int texVertB[];
    private int texVertC[];
    /**
     * Depth shift that maps the nearest possible vertex depth to row 0; computeBoundingBox stores
     * the largest z here instead.
     */
    int maxZ;
    int minZ;
    /**
     * Horizontal or spherical radius depending on which bounds ran; computeBoundingBox stores the
     * smallest x here.
     */
    int radius;
    /**
     * Number of depth rows renderFaces uses; computeBoundingBox stores the largest x here.
     */
    int bucketCount;
    int extentDown;
    /**
     * 0 means nothing cached, 1 upright bounds, 2 sphere, 3 box; geometry transforms reset it to
     * 0.
     */
    private int cacheState;
    /**
     * Scratch copies returned by copyToScratchA and copyToScratchB, each with its alpha array,
     * shared across all models.
     */
    private static int scratchIndexB[] = new int[1];
    private static Model scratchB = new Model();
    private static int scratchIndexA[] = new int[1];
    private static Model scratchA = new Model();
    VertexNormal savedNormals[];
    /**
     * Ambience in the high 16 bits and shadeFactor in the low 16, saved for applyPackedTransform.
     */
    private int packedOffset;
    /**
     * Per-vertex and per-face scratch for the model being drawn, sized 4096, so larger models do
     * not fit.
     */
    private static boolean needsClip[] = new boolean[4096];
    private static int projectedX[] = new int[4096];
    private static int projectedY[] = new int[4096];
    private static int viewX[] = new int[4096];
    private static int viewY[] = new int[4096];
    private static int vertexDepth[] = new int[4096];
    private static int viewZ[] = new int[4096];
    /**
     * Face count per depth row and the rows themselves, up to 1600 rows of 512 faces.
     */
    private static int bucketSizes[] = new int[1600];
    private static int buckets[][] = new int[1600][512];
    /**
     * Per-level counts, far-to-near face lists of up to 2000 faces each, and for levels 10 and 11
     * each face's depth row.
     */
    private static int priorityCount[] = new int[12];
    private static int priorityFaces[][] = new int[12][2000];
    private static int depthOrderA[] = new int[2000];
    private static int depthOrderB[] = new int[2000];
    private static int priorityDepthSum[] = new int[12];
    /**
     * Up to four clipped points with screen x, y and shade; ten slots are available.
     */
    private static int clipX[] = new int[10];
    private static int clipY[] = new int[10];
    private static int clipShade[] = new int[10];
    /**
     * Pivot written by transformGroup mode 0 and read by modes 2 and 3; shared, so animation steps
     * of different models must not interleave.
     */
    private static int centerX;
    private static int centerY;
    private static int centerZ;
    /**
     * Ids of models hit by the mouse during the current draws, up to 1000, with pickCount as the
     * write cursor.
     */
    static int pickedFaces[] = new int[1000];
    static int pickCount = 0;
    /**
     * Mouse position in screen pixels, compared relative to Rasterizer3D's centre in animateAll
     * and directly against projected points in renderFaces.
     */
    static int mouseX = 0;
    static int mouseY = 0;
    /**
     * Enables the bounding-box mouse test in animateAll.
     */
    static boolean pickingActive = false;
    private static boolean offScreen[] = new boolean[4096];
    /**
     * Trigonometry, palette and interpolation tables taken from Rasterizer3D in the static
     * initializer.
     */
    static int sinTable[];
    static int cosTable[];
    private static int texturePalette[];
    private static int interpTable[];
    /**
     * Lighting curve for faces with flag bit value 2, indexed by lightness 0..127.
     */
    private static int lightTable[] = new int[128];

    /**
     * Aliases the rasterizer's tables (the array references, not copies) and fills lightTable as a
     * falling curve: entries 0-8 are 255, then values start at 248 and fall by 8 to 200 at index
     * 15, by 4 from 192 to 132 at 31, by 2 from 128 to 66 at 63, and by 1 from 64 to 1 at 127.
     */
    static 
    {
        sinTable = Rasterizer3D.sine;
        cosTable = Rasterizer3D.cosine;
        texturePalette = Rasterizer3D.palette;
        interpTable = Rasterizer3D.reciprocal16;
        int v = 0;
        int step = 248;
        for(; v < 9; lightTable[v++] = 255);
        for(; v < 16; v++)
        {
            lightTable[v] = step;
            step -= 8;
        }

        for(; v < 32; v++)
        {
            lightTable[v] = step;
            step -= 4;
        }

        for(; v < 64; v++)
        {
            lightTable[v] = step;
            step -= 2;
        }

        for(; v < 128; v++)
        {
            lightTable[v] = step;
            step--;
        }

    }
}
