/**
 * Keeps a grid of tiles per plane and draws them back to front from a camera. Callers place ground
 * faces or models, wall objects, overlays, decorations, temporary locations and multi-tile
 * entities through the add methods, and most of these create empty tiles on every plane from the
 * given one down to zero. Before drawing, updateSceneObjects merges vertex normals between
 * touching models, and buildVisibilityTable must already have filled the static per-angle tile
 * masks and the clip rectangle. drawScene clamps the camera, raises the frame stamp, selects the
 * occluders facing the camera, marks the tiles in a 51 by 51 window and hands them to processTile.
 * processTile uses a queue so that lower planes, farther tiles and multi-tile entities are drawn
 * before what covers them, and skips anything whose sample points all lie behind an occluder. The
 * static buildMenu turns the uids of picked models into menu entries.
 */
final class Scene
{
    /**
     * The lowest plane drawScene visits; setMinPlane changes it and fills that plane with empty
     * tiles.
     */
    private int minPlane = 0;
    /**
     * Number of planes in tiles and visibilityCache; propagateShadows and processTile compare
     * against it before touching the plane above.
     */
    private int planeCount;
    /**
     * Extent of the second (y) tile index: tiles is shaped [planeCount][sizeY][sizeX], so every
     * bounds check in this class pairs y with sizeX.
     */
    private int sizeX;
    /**
     * Extent of the first (x) tile index; drawScene clamps the camera x to sizeY * 128 and every x
     * bound test uses this field.
     */
    private int sizeY;
    /**
     * Per-plane tile grid, null wherever nothing has been placed; processTile and the getters test
     * for null before reading a tile.
     */
    private Tile[][][] tiles;
    /**
     * Corner heights indexed [plane][x][y]; corners x + 1 and y + 1 are read for every tile, so
     * each axis needs one more entry than tiles has. The constructor keeps the caller's array, so
     * later changes to it are seen here.
     */
    private int[][][] heights;
    /**
     * Plane passed to the last drawScene; it selects which occluder list collectVisibleOccluders
     * scans.
     */
    private static int currentLevel;
    /**
     * Number of entries used in deferredEntities; flushDeferred and reset bring it back to zero.
     */
    private int pendingCount;
    /**
     * Entities added with the defer flag by checkVisibleWall and checkVisibleBounds; flushDeferred
     * removes each of them from its tiles in one pass. Holds up to 5000 between flushes.
     */
    private WallEntry deferredEntities[] = new WallEntry[5000];
    /**
     * Scratch list of the entities of one tile that are ready to draw, shared by all instances and
     * refilled for each tile in processTile; 100 slots.
     */
    private static WallEntry pendingSet[] = new WallEntry[100];
    /**
     * Raised once per mergeShadows call, so a stamp equal to it marks a vertex matched in that
     * call without the stamp arrays ever being cleared.
     */
    private int stampCounter;
    /**
     * Stamps for vertices of the first model in mergeShadows, indexed by vertex number, so that
     * model must have fewer than 10000 vertices.
     */
    private int edgeStamps[] = new int[10000];
    /**
     * Stamps for vertices of the second model in mergeShadows, with the same 10000-vertex limit.
     */
    private int vertexStamps[] = new int[10000];
    /**
     * True only from enablePicking to the end of the next drawScene; while set, the ground drawers
     * test each drawn triangle against pickX and pickY.
     */
    private static boolean picking = false;
    private static int pickX = 0;
    private static int pickY = 0;
    /**
     * Tile of the last ground triangle found under the pick point, or -1 after enablePicking when
     * none was.
     */
    static int hoverX = -1;
    static int hoverY = -1;
    /**
     * Four rows, each a permutation of the 16 cells of a tile's 4 by 4 shade block; fillTileShades
     * takes the row for a ground model's rotation and reads shapeMasks through it.
     */
    private int rotationTable[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        }, {
            12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 
            6, 2, 15, 11, 7, 3
        }, {
            15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 
            5, 4, 3, 2, 1, 0
        }, {
            3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 
            9, 13, 0, 4, 8, 12
        }
    };
    /**
     * One 16-entry row per ground shape; a nonzero entry makes that cell take the overlay colour
     * in fillTileShades. Row 0 is all zeros, so that shape takes no overlay cells.
     */
    private int shapeMasks[][] = {
        new int[16], {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
            1, 1, 1, 1, 1, 1
        }, {
            1, 0, 0, 0, 1, 1, 0, 0, 1, 1, 
            1, 0, 1, 1, 1, 1
        }, {
            1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 
            0, 0, 1, 0, 0, 0
        }, {
            0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 
            0, 1, 0, 0, 0, 1
        }, {
            0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 
            1, 1, 1, 1, 1, 1
        }, {
            1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 
            1, 1, 1, 1, 1, 1
        }, {
            1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 
            0, 0, 1, 1, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 
            0, 0, 1, 1, 0, 0
        }, {
            1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 
            1, 1, 0, 0, 1, 1
        }, {
            1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 
            0, 0, 1, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 
            1, 1, 0, 1, 1, 1
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 
            1, 0, 1, 1, 1, 1
        }
    };
    /**
     * The 51 by 51 slice of visibilityTable for the current yaw and pitch, indexed by tile offset
     * from the camera tile plus 25.
     */
    private static boolean visibleTileMask[][];
    /**
     * Per-frame cache of isTileVisible: frameStamp means all four corners were occluded this
     * frame, minus frameStamp means they were not, and any other value is stale and gets
     * recomputed. One larger than tiles on each axis.
     */
    private int visibilityCache[][][];
    /**
     * Raised at the start of every drawScene; it stales visibilityCache, and it is written to each
     * drawn entity's drawTick so an entity covering several tiles is drawn once per frame.
     */
    private static int frameStamp;
    /**
     * Camera position and trigonometric values from the last drawScene (buildVisibilityTable also
     * overwrites the trig values); every projection and animateAll call in this class reads them.
     */
    private static int cameraHeight;
    private static int cameraCosYaw;
    private static int cameraSinYaw;
    private static int cameraCosPitch;
    private static int cameraSinPitch;
    private static int cameraX;
    private static int cameraZ;
    /**
     * Camera tile, that is camera x and z divided by 128.
     */
    private static int cameraTileX;
    private static int cameraTileY;
    /**
     * Tile window around the camera, clamped to the map, with the minimum inclusive and the
     * maximum exclusive, at most 25 tiles either side.
     */
    private static int viewMinX;
    private static int viewMinY;
    private static int viewMaxX;
    private static int viewMaxY;
    /**
     * Tiles marked in view by drawScene that processTile has not finished yet; the draw stops as
     * soon as this reaches zero.
     */
    private static int visibleTileCount = 0;
    /**
     * When true, textured ground triangles are drawn flat-shaded with the texture's average colour
     * instead of being texture-mapped.
     */
    static boolean isoMapViewLowMem = true;
    /**
     * Precomputed tile visibility per yaw step (8) and pitch step (32) over a 51 by 51 window;
     * filled by buildVisibilityTable.
     */
    private static boolean visibilityTable[][][][] = new boolean[8][32][51][51];
    /**
     * Number of planes that can hold occluders; sizes the per-plane occluder lists and counts.
     */
    private static int levelLimit = 4;
    /**
     * Occluders chosen for the current frame; only the first occluderCount entries are valid.
     */
    private static TextFactory occluders[] = new TextFactory[500];
    /**
     * Occluders registered per plane by addOccluder, up to 500 each, kept until reset.
     */
    private static TextFactory occludersByLevel[][] = new TextFactory[levelLimit][500];
    private static int occluderCount = 0;
    private static int occluderCounts[] = new int[levelLimit];
    /**
     * Work queue shared by every processTile call; each call drains it before returning.
     */
    private static TileQueue tileQueue = new TileQueue();
    /**
     * wallMaskA to wallMaskF are nine-entry tables indexed by the camera-relative direction
     * computed in processTile; B gives the faces drawn before entities, F the faces drawn when the
     * tile is finished, and A, C, D and E the side masks of a held wall.
     */
    private static int wallMaskA[] = {
        0, 4, 4, 8, 0, 0, 8, 0, 0
    };
    private static int wallMaskB[] = {
        19, 55, 38, 155, 255, 110, 137, 205, 76
    };
    private static int wallMaskC[] = {
        2, 0, 0, 2, 0, 0, 0, 4, 4
    };
    private static int wallMaskD[] = {
        0, 0, 2, 0, 0, 2, 1, 1, 0
    };
    private static int wallMaskE[] = {
        1, 1, 0, 0, 0, 8, 0, 0, 8
    };
    private static int wallMaskF[] = {
        76, 8, 137, 4, 0, 1, 38, 2, 19
    };
    /**
     * Indexed by the same direction; a wall object whose first flags share a bit with this entry
     * is held back until the entities on its tile are drawn.
     */
    private static int shadeMask[] = {
        160, 192, 80, 96, 0, 144, 80, 48, 160
    };
    /**
     * offsetX, shadowOffsetX, offsetZ and shadowOffsetZ are indexed by overlay orientation 0 to 3;
     * the first pair shifts x and z of the 0x100 part of an overlay, the second pair those of the
     * 0x200 part.
     */
    private static int offsetX[] = {
        53, -53, -53, 53
    };
    private static int shadowOffsetX[] = {
        -53, -53, 53, 53
    };
    private static int offsetZ[] = {
        -45, 45, 45, -45
    };
    private static int shadowOffsetZ[] = {
        45, 45, -45, -45
    };
    /**
     * Clip rectangle and screen centre read only by isPointOnScreen; set from the width and height
     * given to buildVisibilityTable.
     */
    private static int clipMaxX;
    private static int clipMaxY;
    private static int clipMinX;
    private static int clipMinY;
    private static int centerX;
    private static int centerY;

    /**
     * Fills occluders from the current plane's list with those that touch at least one tile of
     * visibleTileMask and lie clearly on one side of the camera. For each one kept it records that
     * side in dir and turns the offsets of its bounds from the camera into slopes, 8-bit fixed
     * point per unit of distance, so isOccluded can widen the occluder's rectangle with depth.
     * Relies on drawScene having set the camera fields and visibleTileMask first.
     */
    private final void collectVisibleOccluders()
    {
        int levelCount = occluderCounts[currentLevel];
        TextFactory levelOccluders[] = occludersByLevel[currentLevel];
        occluderCount = 0;
        for(int index = 0; index < levelCount; index++)
        {
            TextFactory occl = levelOccluders[index];
            // Kind 1 spans z at a single x, with minX used as its plane; it is kept when any tile
            // of its z range in the mask row for its x is visible.
            if(occl.kind == 1)
            {
                // Mask row of the occluder, offset so the camera tile is 25; a row outside 0 to 50
                // is outside the window. Example: minTileX 40 with cameraTileX 30 gives row 35.
                int row = (occl.minTileX - cameraTileX) + 25;
                if(row < 0 || row > 50)
                    continue;
                // The span is clamped to the window; if it lies wholly outside, colStart ends
                // above colEnd, the loop never runs and visible stays false.
                int colStart = (occl.minTileZ - cameraTileY) + 25;
                if(colStart < 0)
                    colStart = 0;
                int colEnd = (occl.maxTileZ - cameraTileY) + 25;
                if(colEnd > 50)
                    colEnd = 50;
                boolean visible = false;
                while(colStart <= colEnd) 
                    if(visibleTileMask[row][colStart++])
                    {
                        visible = true;
                        break;
                    }
                if(!visible)
                    continue;
                // Distance of the camera in front of the plane; within 32 units either side the
                // occluder is dropped, which also keeps the slope divisors at 33 or more. dir 1
                // means the camera has the larger x and dir 2 the smaller, in which case dist is
                // negated to stay positive.
                int dist = cameraX - occl.minX;
                if(dist > 32)
                {
                    occl.dir = 1;
                } else
                {
                    if(dist >= -32)
                        continue;
                    occl.dir = 2;
                    dist = -dist;
                }
                // A slope is the bound's offset from the camera times 256 over the distance.
                // Example: minZ 200 past cameraZ with dist 100 gives 512, so isOccluded moves minZ
                // out by 512 * 10 >> 8 = 20 for a point 10 units behind the plane.
                occl.minZSlope = ((occl.minZ - cameraZ) << 8) / dist;
                occl.maxZSlope = ((occl.maxZ - cameraZ) << 8) / dist;
                occl.minYSlope = ((occl.minY - cameraHeight) << 8) / dist;
                occl.maxYSlope = ((occl.maxY - cameraHeight) << 8) / dist;
                occluders[occluderCount++] = occl;
            } else
            if(occl.kind == 2)
            {
                // Kind 2 is the same test with x and z exchanged: a plane at a single z spanning
                // x, kept when any tile of its x range in its mask column is visible, with dir 3
                // or 4.
                int col = (occl.minTileZ - cameraTileY) + 25;
                if(col < 0 || col > 50)
                    continue;
                int rowStart = (occl.minTileX - cameraTileX) + 25;
                if(rowStart < 0)
                    rowStart = 0;
                int rowEnd = (occl.maxTileX - cameraTileX) + 25;
                if(rowEnd > 50)
                    rowEnd = 50;
                boolean visible = false;
                while(rowStart <= rowEnd) 
                    if(visibleTileMask[rowStart++][col])
                    {
                        visible = true;
                        break;
                    }
                if(!visible)
                    continue;
                int dist = cameraZ - occl.minZ;
                if(dist > 32)
                {
                    occl.dir = 3;
                } else
                {
                    if(dist >= -32)
                        continue;
                    occl.dir = 4;
                    dist = -dist;
                }
                occl.minXSlope = ((occl.minX - cameraX) << 8) / dist;
                occl.maxXSlope = ((occl.maxX - cameraX) << 8) / dist;
                occl.minYSlope = ((occl.minY - cameraHeight) << 8) / dist;
                occl.maxYSlope = ((occl.maxY - cameraHeight) << 8) / dist;
                occluders[occluderCount++] = occl;
            } else
            if(occl.kind == 4)
            {
                // Kind 4 is horizontal at minY and is used only when minY exceeds the camera
                // height by more than 128; it then gets dir 5 and x and z slopes over that height
                // difference.
                int dist = occl.minY - cameraHeight;
                if(dist > 128)
                {
                    int colStart = (occl.minTileZ - cameraTileY) + 25;
                    if(colStart < 0)
                        colStart = 0;
                    int colEnd = (occl.maxTileZ - cameraTileY) + 25;
                    if(colEnd > 50)
                        colEnd = 50;
                    // An empty column range means no part of the rectangle is in the window.
                    if(colStart <= colEnd)
                    {
                        int rowStart = (occl.minTileX - cameraTileX) + 25;
                        if(rowStart < 0)
                            rowStart = 0;
                        int rowEnd = (occl.maxTileX - cameraTileX) + 25;
                        if(rowEnd > 50)
                            rowEnd = 50;
                        boolean visible = false;
// One visible tile in the clamped rectangle is enough; the labelled break leaves both loops at the
// first.
label0:
                        for(int row = rowStart; row <= rowEnd; row++)
                        {
                            for(int col = colStart; col <= colEnd; col++)
                            {
                                if(!visibleTileMask[row][col])
                                    continue;
                                visible = true;
                                break label0;
                            }

                        }

                        if(!visible)
                            continue;
                        occl.dir = 5;
                        occl.minXSlope = ((occl.minX - cameraX) << 8) / dist;
                        occl.maxXSlope = ((occl.maxX - cameraX) << 8) / dist;
                        occl.minZSlope = ((occl.minZ - cameraZ) << 8) / dist;
                        occl.maxZSlope = ((occl.maxZ - cameraZ) << 8) / dist;
                        occluders[occluderCount++] = occl;
                    }
                }
            }
        }

    }

    /**
     * Returns the overlay's tag, or 0 when there is no tile or no overlay, so a tag of 0 cannot be
     * told apart from no overlay.
     */
    final int getLocationId(int level, int x, int y)
    {
        Tile wallSet = tiles[level][x][y];
        if(wallSet != null && wallSet.overlay != null)
            return wallSet.overlay.tag;
        else
            return 0;
    }

    /**
     * drawScene skips a tile whose minDrawLevel is greater than the plane it is given; nothing
     * happens where no tile exists yet.
     */
    final void setTileFlags(int level, int x, int y, int minDrawLevel)
    {
        if(tiles[level][x][y] == null)
        {
            return;
        } else
        {
            tiles[level][x][y].minDrawLevel = minDrawLevel;
            return;
        }
    }

    /**
     * Stores one wall object per tile, replacing any earlier one. The record keeps the tile centre
     * in readLength and retryCount (x * 128 + 64, so x 3 gives 448), topRight as the height in
     * chunkSize, the tag in readIndex, orientation in bufferStart, and the two renderables with
     * their face-flag masks writeOffset and offset that processTile tests per direction. Nothing
     * is stored when both renderables are null.
     */
    final void addWallObject(int z, int x, int y, int topRight, Renderable id1, Renderable id2, int flags, int id, int tile, int orientation)
    {
        if(id1 == null && id2 == null)
            return;
        StreamLoader wallLoc = new StreamLoader();
        wallLoc.readIndex = tile;
        wallLoc.bufferStart = orientation;
        wallLoc.readLength = x * 128 + 64;
        wallLoc.retryCount = y * 128 + 64;
        wallLoc.chunkSize = topRight;
        wallLoc.currentBlock = id1;
        wallLoc.activeBlock = id2;
        wallLoc.writeOffset = flags;
        wallLoc.offset = id;
        // Creates the tile on this plane and on every plane below it before the record is
        // attached.
        for(int level = z; level >= 0; level--)
            if(tiles[level][x][y] == null)
                tiles[level][x][y] = new Tile(level, x, y);

        tiles[z][x][y].loc = wallLoc;
    }

    /**
     * Looks for the tag in the wall object, the overlay, the decoration and then each entity, in
     * that order, and returns the low byte of the first match's extra value; -1 for an empty tile
     * or no match.
     */
    final int getWallFlags(int level, int x, int y, int tag)
    {
        Tile wallSet = tiles[level][x][y];
        if(wallSet == null)
            return -1;
        if(wallSet.loc != null && wallSet.loc.readIndex == tag)
            return wallSet.loc.bufferStart & 0xff;
        if(wallSet.overlay != null && wallSet.overlay.tag == tag)
            return wallSet.overlay.extra & 0xff;
        if(wallSet.decor != null && wallSet.decor.tag == tag)
            return wallSet.decor.kind & 0xff;
        for(int index = 0; index < wallSet.wallCount; index++)
            if(wallSet.walls[index].info == tag)
                return wallSet.walls[index].kind & 0xff;

        return -1;
    }

    /**
     * Adds a non-deferred entity covering width by length tiles, centred on their middle: x * 128
     * + 64 * width, so width 2 at x 5 gives 768. A null renderable returns true without adding
     * anything; otherwise the result is addEntity's.
     */
    final boolean checkVisibleSpan(int plane, int x, int y, int worldY, int width, int length, Renderable renderable, int yaw, int info, int kind)
    {
        if(renderable == null)
            return true;
        else
            return addEntity(plane, x, y, width, length, x * 128 + 64 * width, y * 128 + 64 * length, worldY, renderable, yaw, false, info, kind);
    }

    /**
     * Adds a deferred entity around a world point. Its tile box is the square of the given radius,
     * and when flag is set it grows by 128 units on the sides picked by the yaw ranges below.
     * Example: worldX 640 with radius 64 gives x from 576 to 704, tiles 4 to 5, width 2.
     */
    final boolean checkVisibleWall(int plane, int worldX, int worldZ, int worldY, int radius, Renderable renderable, int yaw, int info, boolean flag)
    {
        if(renderable == null)
            return true;
        int minX = worldX - radius;
        int minZ = worldZ - radius;
        int maxX = worldX + radius;
        int maxZ = worldZ + radius;
        if(flag)
        {
            if(yaw > 640 && yaw < 1408)
                maxZ += 128;
            if(yaw > 1152 && yaw < 1920)
                maxX += 128;
            if(yaw > 1664 || yaw < 384)
                minZ -= 128;
            if(yaw > 128 && yaw < 896)
                minX -= 128;
        }
        // Tile bounds come from integer division, which rounds toward zero.
        int tileMinX = minX / 128;
        int tileMinZ = minZ / 128;
        return addEntity(plane, tileMinX, tileMinZ, (maxX / 128 - tileMinX) + 1, (maxZ / 128 - tileMinZ) + 1, worldX, worldZ, worldY, renderable, yaw, true, info, 0);
    }

    /**
     * Scales the low 7 bits of a colour by (127 - lightness) / 128, clamps the result to 2..126
     * and keeps bits 7 to 15 unchanged. Example: low bits 100 with lightness 63 give 64 * 100 >> 7
     * = 50.
     */
    private static final int applyShade(int color, int lightness)
    {
        int shade = (127 - lightness) * (color & 0x7f) >> 7;
        if(shade < 2)
            shade = 2;
        else
        if(shade > 126)
            shade = 126;
        return (color & 0xff80) + shade;
    }

    final StreamLoader getWallObject(int level, int x, int y)
    {
        Tile wallSet = tiles[level][x][y];
        if(wallSet == null)
            return null;
        else
            return wallSet.loc;
    }

    final Decoration getWallDecoration(int level, int x, int y)
    {
        Tile wallSet = tiles[level][x][y];
        if(wallSet != null && wallSet.decor != null)
            return wallSet.decor;
        else
            return null;
    }

    /**
     * Returns true only when every sample point of the given wall face lies behind an occluder, so
     * callers draw the face when it returns false. A tile not fully occluded at ground level
     * returns false at once. Faces 1, 2, 4 and 8 test two points along one tile edge at ground
     * minus 1, minus 120 and minus 230: the first pair only when the camera is on the far side of
     * that edge, the second only above plane 0. Faces 16 to 128 test the centre at minus 238 and
     * one corner; other values pass on the centre alone.
     */
    private final boolean canDrawFace(int plane, int x, int y, int orientation)
    {
        if(!isTileVisible(plane, x, y))
            return false;
        // Tile origin in world units; a tile is 128 units wide.
        int x1 = x << 7;
        int y1 = y << 7;
        int h1 = heights[plane][x][y] - 1;
        int h2 = h1 - 120;
        int h3 = h1 - 230;
        int h4 = h1 - 238;
        if(orientation < 16)
        {
            if(orientation == 1)
            {
                if(x1 > cameraX)
                {
                    if(!isOccluded(x1, h1, y1))
                        return false;
                    if(!isOccluded(x1, h1, y1 + 128))
                        return false;
                }
                if(plane > 0)
                {
                    if(!isOccluded(x1, h2, y1))
                        return false;
                    if(!isOccluded(x1, h2, y1 + 128))
                        return false;
                }
                if(!isOccluded(x1, h3, y1))
                    return false;
                if(!isOccluded(x1, h3, y1 + 128))
                    return false;
                return true;
            }
            if(orientation == 2)
            {
                if(y1 < cameraZ)
                {
                    if(!isOccluded(x1, h1, y1 + 128))
                        return false;
                    if(!isOccluded(x1 + 128, h1, y1 + 128))
                        return false;
                }
                if(plane > 0)
                {
                    if(!isOccluded(x1, h2, y1 + 128))
                        return false;
                    if(!isOccluded(x1 + 128, h2, y1 + 128))
                        return false;
                }
                if(!isOccluded(x1, h3, y1 + 128))
                    return false;
                if(!isOccluded(x1 + 128, h3, y1 + 128))
                    return false;
                return true;
            }
            if(orientation == 4)
            {
                if(x1 < cameraX)
                {
                    if(!isOccluded(x1 + 128, h1, y1))
                        return false;
                    if(!isOccluded(x1 + 128, h1, y1 + 128))
                        return false;
                }
                if(plane > 0)
                {
                    if(!isOccluded(x1 + 128, h2, y1))
                        return false;
                    if(!isOccluded(x1 + 128, h2, y1 + 128))
                        return false;
                }
                if(!isOccluded(x1 + 128, h3, y1))
                    return false;
                if(!isOccluded(x1 + 128, h3, y1 + 128))
                    return false;
                return true;
            }
            if(orientation == 8)
            {
                if(y1 > cameraZ)
                {
                    if(!isOccluded(x1, h1, y1))
                        return false;
                    if(!isOccluded(x1 + 128, h1, y1))
                        return false;
                }
                if(plane > 0)
                {
                    if(!isOccluded(x1, h2, y1))
                        return false;
                    if(!isOccluded(x1 + 128, h2, y1))
                        return false;
                }
                if(!isOccluded(x1, h3, y1))
                    return false;
                if(!isOccluded(x1 + 128, h3, y1))
                    return false;
                return true;
            }
        }
        // Diagonal faces and any unmatched value reach this point, and the centre point is tested
        // for all of them.
        if(!isOccluded(x1 + 64, h4, y1 + 64))
            return false;
        if(orientation == 16)
        {
            if(!isOccluded(x1, h3, y1 + 128))
                return false;
            return true;
        }
        if(orientation == 32)
        {
            if(!isOccluded(x1 + 128, h3, y1 + 128))
                return false;
            return true;
        }
        if(orientation == 64)
        {
            if(!isOccluded(x1 + 128, h3, y1))
                return false;
            return true;
        }
        if(orientation == 128)
        {
            if(!isOccluded(x1, h3, y1))
                return false;
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * Tag of the tile's wall object, or 0 when there is none.
     */
    final int getWallTypeId(int plane, int x, int y)
    {
        Tile wallSet = tiles[plane][x][y];
        if(wallSet != null && wallSet.loc != null)
            return wallSet.loc.readIndex;
        else
            return 0;
    }

    /**
     * Stores one temporary location per tile, replacing the earlier one, with up to three
     * renderables at the tile centre. heightOffset becomes the tallest extentUp among the tile's
     * entity models whose kind has bit 0x100; processTile draws a location with offset 0 right
     * after the ground and a nonzero one after the tile's entities, shifted by that offset. Only
     * this plane's tile is created.
     */
    final void addTemporaryLocation(int plane, int x, int y, int posY, Renderable first, int tag, Renderable second, Renderable third)
    {
        TemporaryLocation tmp = new TemporaryLocation();
        tmp.first = first;
        tmp.posX = x * 128 + 64;
        tmp.posZ = y * 128 + 64;
        tmp.posY = posY;
        tmp.tag = tag;
        tmp.second = second;
        tmp.third = third;
        int maxY = 0;
        Tile set = tiles[plane][x][y];
        if(set != null)
        {
            for(int wall = 0; wall < set.wallCount; wall++)
                if((set.walls[wall].kind & 0x100) == 256 && (set.walls[wall].renderable instanceof Model))
                {
                    Model mdl = (Model)set.walls[wall].renderable;
                    mdl.computeBounds();
                    if(mdl.extentUp > maxY)
                        maxY = mdl.extentUp;
                }

        }
        tmp.heightOffset = maxY;
        if(tiles[plane][x][y] == null)
            tiles[plane][x][y] = new Tile(plane, x, y);
        tiles[plane][x][y].tempLoc = tmp;
    }

    /**
     * Returns true when the area counts as hidden. A single tile uses its four corner heights
     * minus heightOffset, as canRenderTile does. A larger area is shown at once if any of its
     * tiles was found not occluded earlier this frame; otherwise four points built from the bounds
     * are tested, all at the first corner's height minus heightOffset.
     */
    private final boolean isAreaVisible(int plane, int minX, int maxX, int minY, int maxY, int heightOffset)
    {
        if(minX == maxX && minY == maxY)
        {
            if(!isTileVisible(plane, minX, minY))
                return false;
            int originX = minX << 7;
            int originZ = minY << 7;
            if(isOccluded(originX + 1, heights[plane][minX][minY] - heightOffset, originZ + 1) && isOccluded((originX + 128) - 1, heights[plane][minX + 1][minY] - heightOffset, originZ + 1) && isOccluded((originX + 128) - 1, heights[plane][minX + 1][minY + 1] - heightOffset, (originZ + 128) - 1) && isOccluded(originX + 1, heights[plane][minX][minY + 1] - heightOffset, (originZ + 128) - 1))
                return true;
            else
                return false;
        }
        // Only a cached minus frameStamp ends the test here; a stale or positive entry leaves the
        // decision to the point tests below.
        for(int x = minX; x <= maxX; x++)
        {
            for(int y = minY; y <= maxY; y++)
                if(visibilityCache[plane][x][y] == -frameStamp)
                    return false;

        }

        int lowX = (minX << 7) + 1;
        int lowZ = (minY << 7) + 2;
        int lowestY = heights[plane][minX][minY] - heightOffset;
        if(!isOccluded(lowX, lowestY, lowZ))
            return false;
        int highX = (maxX << 7) - 1;
        if(!isOccluded(highX, lowestY, lowZ))
            return false;
        int highZ = (maxY << 7) - 1;
        if(!isOccluded(lowX, lowestY, highZ))
            return false;
        if(!isOccluded(highX, lowestY, highZ))
            return false;
        return true;
    }

    /**
     * Merges vertex normals between models that touch, then calls applyPackedTransform(z, x, y) on
     * each merged model; z, x and y are passed through unchanged and are not tile coordinates.
     * Wall objects merge with their surroundings and their second model merges into the first
     * without hiding faces, entities merge over their tile span, and decorations go through
     * addNeighborLinks. Models without vertexNormals are skipped, and objects added after this
     * call are not merged.
     */
    final void updateSceneObjects(int z, int x, int y)
    {
        for(int level = 0; level < planeCount; level++)
        {
            for(int tileX = 0; tileX < sizeY; tileX++)
            {
                for(int tileY = 0; tileY < sizeX; tileY++)
                {
                    Tile wallSet = tiles[level][tileX][tileY];
                    Model model;
                    if(wallSet != null)
                    {
                        StreamLoader wallLoc = wallSet.loc;
                        if(wallLoc != null && (wallLoc.currentBlock instanceof Model))
                        {
                            model = (Model)wallLoc.currentBlock;
                            if(model.vertexNormals != null)
                            {
                                propagateShadows(model, level, tileX, tileY, 1, 1);
                                if(wallLoc.activeBlock instanceof Model)
                                {
                                    Model second = (Model)wallLoc.activeBlock;
                                    if(second.vertexNormals != null)
                                    {
                                        propagateShadows(second, level, tileX, tileY, 1, 1);
                                        mergeShadows(model, second, 0, 0, 0, false);
                                        second.applyPackedTransform(z, x, y);
                                    }
                                }
                                model.applyPackedTransform(z, x, y);
                            }
                        }
                        for(int wall = 0; wall < wallSet.wallCount; wall++)
                        {
                            WallEntry wallObj = wallSet.walls[wall];
                            if(wallObj != null && (wallObj.renderable instanceof Model))
                            {
                                model = (Model)wallObj.renderable;
                                if(model.vertexNormals != null)
                                {
                                    propagateShadows(model, level, tileX, tileY, (wallObj.tileXMax - wallObj.tileXMin) + 1, (wallObj.tileYMax - wallObj.tileYMin) + 1);
                                    model.applyPackedTransform(z, x, y);
                                }
                            }
                        }

                        Decoration decor = wallSet.decor;
                        if(decor != null && (decor.renderable instanceof Model))
                        {
                            model = (Model)decor.renderable;
                            if(model.vertexNormals != null)
                            {
                                addNeighborLinks(model, level, tileX, tileY);
                                model.applyPackedTransform(z, x, y);
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Rotates a camera-relative point by the camera trig values, keeps it only at depth 50 to
     * 3500, projects it with a scale of 512 around centerX and centerY and checks the clip
     * rectangle. Example: rotX 100 at depth 512 lands 100 pixels from centerX.
     */
    private static final boolean isPointOnScreen(int x, int y, int z)
    {
        int rotX = z * cameraCosPitch + x * cameraSinPitch >> 16;
        int rotZ = z * cameraSinPitch - x * cameraCosPitch >> 16;
        int depth = y * cameraCosYaw + rotZ * cameraSinYaw >> 16;
        int rotY = y * cameraSinYaw - rotZ * cameraCosYaw >> 16;
        if(depth >= 50 && depth <= 3500)
        {
            int screenX = centerX + (rotX << 9) / depth;
            int screenY = centerY + (rotY << 9) / depth;
            if(screenX >= clipMinX && screenX <= clipMaxX && screenY >= clipMinY && screenY <= clipMaxY)
                return true;
            else
                return false;
        }
        return false;
    }

    final void clearDecoration(int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
        {
            return;
        } else
        {
            set.decor = null;
            return;
        }
    }

    /**
     * Fills visibilityTable from nine yaw inputs (128 to 384 in steps of 32) and 32 pitch inputs
     * (0 to 1984 in steps of 64), so heights needs nine entries. A tile offset is marked when a
     * point over its corner, at heights[yaw index] plus offsets from -below to above in steps of
     * 128, lands on the width by height screen. It also sets the clip rectangle and centre and
     * leaves the camera trig fields at the last step's values, so it must run before drawScene and
     * not during a frame.
     */
    static final void buildVisibilityTable(int heights[], int below, int above, int width, int height)
    {
        clipMinX = 0;
        clipMinY = 0;
        clipMaxX = width;
        clipMaxY = height;
        centerX = width / 2;
        centerY = height / 2;
        // One cell wider than the window on each side and offset by 26, so the neighbour pass
        // below can read one tile beyond the 51 by 51 window without bounds checks.
        boolean flags[][][][] = new boolean[9][32][53][53];
        for(int l = 128; l <= 384; l += 32)
        {
            for(int j1 = 0; j1 < 2048; j1 += 64)
            {
                cameraCosYaw = Model.sinTable[l];
                cameraSinYaw = Model.cosTable[l];
                cameraCosPitch = Model.sinTable[j1];
                cameraSinPitch = Model.cosTable[j1];
                // Example: l 192 gives yaw index 2 and j1 640 gives pitch index 10, the same
                // indices drawScene computes as (yaw - 128) / 32 and pitch / 64.
                int yaw = (l - 128) / 32;
                int pitch = j1 / 64;
                for(int dx = -26; dx <= 26; dx++)
                {
                    for(int dy = -26; dy <= 26; dy++)
                    {
                        int x = dx * 128;
                        int z = dy * 128;
                        boolean visible = false;
                        // One height sample on screen is enough, so the loop stops at the first.
                        for(int y = -below; y <= above; y += 128)
                        {
                            if(!isPointOnScreen(x, heights[yaw] + y, z))
                                continue;
                            visible = true;
                            break;
                        }

                        flags[yaw][pitch][dx + 25 + 1][dy + 25 + 1] = visible;
                    }

                }

            }

        }

        // a tile counts as visible when any neighbour in the next yaw or pitch step is visible
        for(int yaw = 0; yaw < 8; yaw++)
        {
            // The 3 by 3 neighbourhood is read at four angle combinations: this step, the next
            // pitch, the next yaw, and both together; flags has nine yaw rows so yaw + 1 stays in
            // range.
            for(int pitch = 0; pitch < 32; pitch++)
            {
                for(int tileX = -25; tileX < 25; tileX++)
                {
                    for(int tileY = -25; tileY < 25; tileY++)
                    {
                        boolean isVisible = false;
label0:
                        for(int dx = -1; dx <= 1; dx++)
                        {
                            for(int dy = -1; dy <= 1; dy++)
                            {
                                if(flags[yaw][pitch][tileX + dx + 25 + 1][tileY + dy + 25 + 1])
                                {
                                    isVisible = true;
                                    break label0;
                                }
                                if(flags[yaw][(pitch + 1) % 31][tileX + dx + 25 + 1][tileY + dy + 25 + 1])
                                {
                                    isVisible = true;
                                    break label0;
                                }
                                if(flags[yaw + 1][pitch][tileX + dx + 25 + 1][tileY + dy + 25 + 1])
                                {
                                    isVisible = true;
                                    break label0;
                                }
                                if(flags[yaw + 1][(pitch + 1) % 31][tileX + dx + 25 + 1][tileY + dy + 25 + 1])
                                {
                                    isVisible = true;
                                    break label0;
                                }
                            }

                        }

                        visibilityTable[yaw][pitch][tileX + 25][tileY + 25] = isVisible;
                    }

                }

            }

        }

    }

    /**
     * Tests a world point against each active occluder: the point must lie farther from the camera
     * than the occluder's plane, so dist is positive, and then inside the occluder's rectangle
     * widened along the other two axes by slope times dist >> 8. Returns true at the first hit and
     * false with no hit or no occluders. Example: dir 3 with minZ 1000, minX 500 and minXSlope
     * -256 gives a point at z 900 a minimum x of 500 - 100 = 400.
     */
    private final boolean isOccluded(int x, int y, int z)
    {
        for(int index = 0; index < occluderCount; index++)
        {
            TextFactory occl = occluders[index];
            if(occl.dir == 1)
            {
                int dist = occl.minX - x;
                if(dist > 0)
                {
                    int minZ = occl.minZ + ((occl.minZSlope * dist) >> 8);
                    int maxZ = occl.maxZ + ((occl.maxZSlope * dist) >> 8);
                    int minY = occl.minY + ((occl.minYSlope * dist) >> 8);
                    int maxY = occl.maxY + ((occl.maxYSlope * dist) >> 8);
                    if(z >= minZ && z <= maxZ && y >= minY && y <= maxY)
                        return true;
                }
            } else
            if(occl.dir == 2)
            {
                int dist = x - occl.minX;
                if(dist > 0)
                {
                    int minZ = occl.minZ + ((occl.minZSlope * dist) >> 8);
                    int maxZ = occl.maxZ + ((occl.maxZSlope * dist) >> 8);
                    int minY = occl.minY + ((occl.minYSlope * dist) >> 8);
                    int maxY = occl.maxY + ((occl.maxYSlope * dist) >> 8);
                    if(z >= minZ && z <= maxZ && y >= minY && y <= maxY)
                        return true;
                }
            } else
            if(occl.dir == 3)
            {
                int dist = occl.minZ - z;
                if(dist > 0)
                {
                    int minX = occl.minX + ((occl.minXSlope * dist) >> 8);
                    int maxX = occl.maxX + ((occl.maxXSlope * dist) >> 8);
                    int minY = occl.minY + ((occl.minYSlope * dist) >> 8);
                    int maxY = occl.maxY + ((occl.maxYSlope * dist) >> 8);
                    if(x >= minX && x <= maxX && y >= minY && y <= maxY)
                        return true;
                }
            } else
            if(occl.dir == 4)
            {
                int dist = z - occl.minZ;
                if(dist > 0)
                {
                    int minX = occl.minX + ((occl.minXSlope * dist) >> 8);
                    int maxX = occl.maxX + ((occl.maxXSlope * dist) >> 8);
                    int minY = occl.minY + ((occl.minYSlope * dist) >> 8);
                    int maxY = occl.maxY + ((occl.maxYSlope * dist) >> 8);
                    if(x >= minX && x <= maxX && y >= minY && y <= maxY)
                        return true;
                }
            } else
            if(occl.dir == 5)
            {
                int dist = y - occl.minY;
                if(dist > 0)
                {
                    int minX = occl.minX + ((occl.minXSlope * dist) >> 8);
                    int maxX = occl.maxX + ((occl.maxXSlope * dist) >> 8);
                    int minZ = occl.minZ + ((occl.minZSlope * dist) >> 8);
                    int maxZ = occl.maxZ + ((occl.maxZSlope * dist) >> 8);
                    if(x >= minX && x <= maxX && z >= minZ && z <= maxZ)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Empties every tile and the deferred and pending lists and clears the occluder lists of all
     * planes. The occluder lists and pendingSet are static, so this clears them for every other
     * Scene as well. minPlane and visibilityCache keep their values.
     */
    final void reset()
    {
        for(int z = 0; z < planeCount; z++)
        {
            for(int x = 0; x < sizeY; x++)
            {
                for(int y = 0; y < sizeX; y++)
                    tiles[z][x][y] = null;

            }

        }

        for(int index = 0; index < levelLimit; index++)
        {
            for(int o = 0; o < occluderCounts[index]; o++)
                occludersByLevel[index][o] = null;

            occluderCounts[index] = 0;
        }

        for(int index = 0; index < pendingCount; index++)
            deferredEntities[index] = null;

        pendingCount = 0;
        for(int index = 0; index < pendingSet.length; index++)
            pendingSet[index] = null;

    }

    /**
     * Merges a decoration model with the decoration models at x + 1, y + 1 and the two diagonals
     * at x + 1, offset by 128 per tile, with flag true so faces wholly shared with the neighbour
     * are hidden. Because updateSceneObjects visits every tile, each pair of adjacent decorations
     * is merged once. Neighbours off the map are excluded by the bounds tests.
     */
    private final void addNeighborLinks(Model model, int level, int x, int y)
    {
        if(x < sizeY - 1)
        {
            Tile wallSet = tiles[level][x + 1][y];
            if(wallSet != null && wallSet.decor != null && (wallSet.decor.renderable instanceof Model))
            {
                Model neighbour = (Model)wallSet.decor.renderable;
                if(neighbour.vertexNormals != null)
                    mergeShadows(model, neighbour, 128, 0, 0, true);
            }
        }
        if(y < sizeX - 1)
        {
            Tile wallSet = tiles[level][x][y + 1];
            if(wallSet != null && wallSet.decor != null && (wallSet.decor.renderable instanceof Model))
            {
                Model neighbour = (Model)wallSet.decor.renderable;
                if(neighbour.vertexNormals != null)
                    mergeShadows(model, neighbour, 0, 0, 128, true);
            }
        }
        if(x < sizeY - 1 && y < sizeX - 1)
        {
            Tile wallSet = tiles[level][x + 1][y + 1];
            if(wallSet != null && wallSet.decor != null && (wallSet.decor.renderable instanceof Model))
            {
                Model neighbour = (Model)wallSet.decor.renderable;
                if(neighbour.vertexNormals != null)
                    mergeShadows(model, neighbour, 128, 0, 128, true);
            }
        }
        if(x < sizeY - 1 && y > 0)
        {
            Tile wallSet = tiles[level][x + 1][y - 1];
            if(wallSet != null && wallSet.decor != null && (wallSet.decor.renderable instanceof Model))
            {
                Model neighbour = (Model)wallSet.decor.renderable;
                if(neighbour.vertexNormals != null)
                    mergeShadows(model, neighbour, 128, 0, -128, true);
            }
        }
    }

    /**
     * Drops the column at x, y by one plane: the tiles of planes 1 to 3 move to 0 to 2, their
     * plane fields drop by one, as do those of kind-2 entities anchored at this tile, the old
     * plane-0 tile becomes the new plane-0 tile's below (drawn first by processTile), and plane 3
     * is emptied. Needs at least four planes.
     */
    final void shiftLevelsDown(int x, int y)
    {
        Tile wallSet = tiles[0][x][y];
        for(int level = 0; level < 3; level++)
        {
            Tile t = tiles[level][x][y] = tiles[level + 1][x][y];
            if(t != null)
            {
                t.plane--;
                for(int wall = 0; wall < t.wallCount; wall++)
                {
                    WallEntry wallObj = t.walls[wall];
                    if((wallObj.info >> 29 & 3) == 2 && wallObj.tileXMin == x && wallObj.tileYMin == y)
                        wallObj.plane--;
                }

            }
        }

        // If plane 1 was empty, a new tile is made so the old ground has a tile to hang from.
        if(tiles[0][x][y] == null)
            tiles[0][x][y] = new Tile(0, x, y);
        tiles[0][x][y].below = wallSet;
        tiles[3][x][y] = null;
    }

    final void clearTemporary(int plane, int x, int y)
    {
        Tile set = tiles[plane][x][y];
        if(set == null)
        {
            return;
        } else
        {
            set.tempLoc = null;
            return;
        }
    }

    /**
     * Arms picking for the next drawScene and forgets the previous hover tile; the ground drawers
     * then record the tile whose triangle contains (x, y).
     */
    final void enablePicking(int x, int y)
    {
        picking = true;
        pickX = x;
        pickY = y;
        hoverX = -1;
        hoverY = -1;
    }

    /**
     * Sets a tile's ground. Shape 0 makes an untextured face (texture -1) from the first four
     * colours and underlayRgb, shape 1 a face from the overlay colours with textureId, marked flat
     * when all four corner heights are equal, and any other shape a ProjectedModel. The other
     * ground field is not cleared, and processTile and fillTileShades prefer groundFace when both
     * are set.
     */
    final void addModelLocation(int level, int x, int y, int shape, int rotation, int textureId, int heightA, int heightB, int heightC, int heightD, int colorA, int colorB, int colorC, int colorD, int overlayColorA, int overlayColorB, int overlayColorC, int overlayColorD, int underlayRgb, int overlayRgb)
    {
        if(shape == 0)
        {
            GroundFace plain = new GroundFace(colorA, colorB, colorC, colorD, -1, underlayRgb, false);
            for(int index = level; index >= 0; index--)
                if(tiles[index][x][y] == null)
                    tiles[index][x][y] = new Tile(index, x, y);

            tiles[level][x][y].groundFace = plain;
            return;
        }
        if(shape == 1)
        {
            GroundFace plain = new GroundFace(overlayColorA, overlayColorB, overlayColorC, overlayColorD, textureId, overlayRgb, heightA == heightB && heightA == heightC && heightA == heightD);
            for(int index = level; index >= 0; index--)
                if(tiles[index][x][y] == null)
                    tiles[index][x][y] = new Tile(index, x, y);

            tiles[level][x][y].groundFace = plain;
            return;
        }
        ProjectedModel model = new ProjectedModel(shape, rotation, textureId, x, y, heightA, heightB, heightC, heightD, colorA, colorB, colorC, colorD, overlayColorA, overlayColorB, overlayColorC, overlayColorD, underlayRgb, overlayRgb);
        for(int index = level; index >= 0; index--)
            if(tiles[index][x][y] == null)
                tiles[index][x][y] = new Tile(index, x, y);

        tiles[level][x][y].groundModel = model;
    }

    /**
     * Takes the entry out of every tile of its span on its plane, shifting later entries and their
     * side flags down and nulling the freed slot, then rebuilds wallMask from the remaining flags,
     * because an OR of flags cannot be undone bit by bit. Missing tiles are skipped.
     */
    private final void removeEntityFromTiles(WallEntry entry)
    {
        for(int tx = entry.tileXMin; tx <= entry.tileXMax; tx++)
        {
            for(int ty = entry.tileYMin; ty <= entry.tileYMax; ty++)
            {
                Tile wallSet = tiles[entry.plane][tx][ty];
                if(wallSet != null)
                {
                    for(int index = 0; index < wallSet.wallCount; index++)
                    {
                        if(wallSet.walls[index] != entry)
                            continue;
                        wallSet.wallCount--;
                        for(int shift = index; shift < wallSet.wallCount; shift++)
                        {
                            wallSet.walls[shift] = wallSet.walls[shift + 1];
                            wallSet.wallFlags[shift] = wallSet.wallFlags[shift + 1];
                        }

                        wallSet.walls[wallSet.wallCount] = null;
                        break;
                    }

                    wallSet.wallMask = 0;
                    for(int wall = 0; wall < wallSet.wallCount; wall++)
                        wallSet.wallMask |= wallSet.wallFlags[wall];

                }
            }

        }

    }

    /**
     * Drops the static tables; reset, addOccluder and drawScene all read them and would throw
     * NullPointerException afterwards.
     */
    public static void releaseResources()
    {
        pendingSet = null;
        offsetX = null;
        shadowOffsetX = null;
        offsetZ = null;
        shadowOffsetZ = null;
        occluderCounts = null;
        occludersByLevel = null;
        occluders = null;
        tileQueue = null;
        wallMaskB = null;
        shadeMask = null;
        wallMaskF = null;
        wallMaskD = null;
        wallMaskC = null;
        wallMaskA = null;
        wallMaskE = null;
        visibilityTable = null;
        visibleTileMask = null;
    }

    final int getDecorationFlags(int plane, int x, int y)
    {
        Tile set = tiles[plane][x][y];
        if(set != null && set.decor != null)
            return set.decor.tag;
        else
            return 0;
    }

    /**
     * One decoration per tile, replacing any earlier one, at the tile centre; unlike most add
     * methods only the given plane's tile is created. A null renderable stores nothing.
     */
    final void addDecoration(int plane, int x, int y, int posY, Renderable renderable, int tag, int kind)
    {
        if(renderable == null)
            return;
        Decoration decor = new Decoration();
        decor.renderable = renderable;
        decor.posX = x * 128 + 64;
        decor.posZ = y * 128 + 64;
        decor.posY = posY;
        decor.tag = tag;
        decor.kind = kind;
        if(tiles[plane][x][y] == null)
            tiles[plane][x][y] = new Tile(plane, x, y);
        tiles[plane][x][y].decor = decor;
    }

    /**
     * Uncached form of isTileVisible with heightOffset subtracted from each corner height; true
     * when all four corner points are occluded, which callers take to mean hidden.
     */
    private final boolean canRenderTile(int plane, int x, int y, int heightOffset)
    {
        if(!isTileVisible(plane, x, y))
            return false;
        int x1 = x << 7;
        int y1 = y << 7;
        if(isOccluded(x1 + 1, heights[plane][x][y] - heightOffset, y1 + 1) && isOccluded((x1 + 128) - 1, heights[plane][x + 1][y] - heightOffset, y1 + 1) && isOccluded((x1 + 128) - 1, heights[plane][x + 1][y + 1] - heightOffset, (y1 + 128) - 1) && isOccluded(x1 + 1, heights[plane][x][y + 1] - heightOffset, (y1 + 128) - 1))
            return true;
        else
            return false;
    }

    /**
     * Places a renderable covering width by height tiles. It first checks that every tile is on
     * the map and holds fewer than 5 entities, and returns false without any change otherwise. The
     * one WallEntry is shared by all covered tiles, so drawing or removing it once covers them
     * all. Entities added with flag set are also listed for flushDeferred.
     */
    private final boolean addEntity(int plane, int x, int y, int width, int height, int worldX, int worldZ, int worldY, Renderable renderable, int orientation, boolean flag, int info, int kind)
    {
        for(int tileX = x; tileX < x + width; tileX++)
        {
            for(int tileY = y; tileY < y + height; tileY++)
                if(tileX < 0 || tileY < 0 || tileX >= sizeY || tileY >= sizeX)
                    return false;
                else
                {
                    Tile set = tiles[plane][tileX][tileY];
                    if(set != null && set.wallCount >= 5)
                        return false;
                }

        }

        WallEntry entry = new WallEntry();
        entry.info = info;
        entry.kind = kind;
        entry.plane = plane;
        entry.worldX = worldX;
        entry.worldZ = worldZ;
        entry.worldY = worldY;
        entry.renderable = renderable;
        entry.yaw = orientation;
        entry.tileXMin = x;
        entry.tileYMin = y;
        entry.tileXMax = (x + width) - 1;
        entry.tileYMax = (y + height) - 1;
        for(int tileX = x; tileX < x + width; tileX++)
        {
            for(int tileY = y; tileY < y + height; tileY++)
            {
                // bit flags for which sides continue into neighbouring tiles of the same entity
                int sides = 0;
                // Example: width 2, height 1 at x 4 gives tile 4 the flag 4 and tile 5 the flag 1,
                // each pointing at the other.
                if(tileX > x)
                    sides++;
                if(tileX < x + width - 1)
                    sides += 4;
                if(tileY > y)
                    sides += 8;
                if(tileY < y + height - 1)
                    sides += 2;
                // The tile is created on every plane down to 0 before the entry is appended.
                for(int level = plane; level >= 0; level--)
                    if(tiles[level][tileX][tileY] == null)
                        tiles[level][tileX][tileY] = new Tile(level, tileX, tileY);

                Tile set = tiles[plane][tileX][tileY];
                set.walls[set.wallCount] = entry;
                set.wallFlags[set.wallCount] = sides;
                set.wallMask |= sides;
                set.wallCount++;
            }

        }

        // Only entities added with the flag are listed, and flushDeferred later removes exactly
        // these.
        if(flag)
            deferredEntities[pendingCount++] = entry;
        return true;
    }

    /**
     * Moves the overlay toward or away from the tile centre by multiplying its offset from the
     * centre by scale / 16. Example: x 5 (centre 704), posX 700 and scale 32 give 704 - 8 = 696.
     * Does nothing without a tile or an overlay.
     */
    final void scaleLocation(int level, int x, int y, int scale)
    {
        Tile wallSet = tiles[level][x][y];
        if(wallSet == null)
            return;
        Overlay overlay = wallSet.overlay;
        if(overlay == null)
            return;
        int tileCenterX = x * 128 + 64;
        int tileCenterZ = y * 128 + 64;
        overlay.posX = tileCenterX + ((overlay.posX - tileCenterX) * scale) / 16;
        overlay.posZ = tileCenterZ + ((overlay.posZ - tileCenterZ) * scale) / 16;
    }

    /**
     * Shares vertex normals between two models at exactly coinciding vertices. Each vertex of
     * first is shifted by (dx, dy, dz) into second's space and rejected early against second's
     * bounds. For each vertex of second at the same spot with a nonzero saved normal, each model's
     * saved normal is added into the other's current normal, so merging with several neighbours
     * adds each neighbour's unchanged saved normal once. With flag set and at least 3 matches,
     * faces of either model whose three vertices all matched get faceFlags -1.
     */
    private final void mergeShadows(Model first, Model second, int dx, int dy, int dz, boolean flag)
    {
        // Must run before the bounds tests below, which read second's extents.
        second.computeBoundingBox();
        stampCounter++;
        int matched = 0;
        int secondX[] = second.vertexX;
        int secondCount = second.vertexCount;
        for(int vertex = 0; vertex < first.vertexCount; vertex++)
        {
            VertexNormal normalA = first.vertexNormals[vertex];
            VertexNormal normalB = first.savedNormals[vertex];
            if(normalB.magnitude == 0)
                continue;
            int y1 = first.vertexY[vertex] - dy;
            if(y1 > second.extentDown)
                continue;
            int x1 = first.vertexX[vertex] - dx;
            // radius and bucketCount serve here as second's x range, as extentDown does for y and
            // minZ and maxZ for z.
            if(x1 < second.radius || x1 > second.bucketCount)
                continue;
            int z1 = first.vertexZ[vertex] - dz;
            if(z1 < second.minZ || z1 > second.maxZ)
                continue;
            for(int index = 0; index < secondCount; index++)
            {
                VertexNormal normalC = second.vertexNormals[index];
                VertexNormal normalD = second.savedNormals[index];
                if(x1 != secondX[index] || z1 != second.vertexZ[index] || y1 != second.vertexY[index] || normalD.magnitude == 0)
                    continue;
                normalA.x += normalD.x;
                normalA.y += normalD.y;
                normalA.z += normalD.z;
                normalA.magnitude += normalD.magnitude;
                normalC.x += normalB.x;
                normalC.y += normalB.y;
                normalC.z += normalB.z;
                normalC.magnitude += normalB.magnitude;
                matched++;
                edgeStamps[vertex] = stampCounter;
                vertexStamps[index] = stampCounter;
            }

        }

        // Fewer than three shared vertices cannot make up a whole shared triangle, so face hiding
        // is skipped.
        if(matched < 3 || !flag)
            return;
        for(int index = 0; index < first.faceCount; index++)
            if(edgeStamps[first.faceVertA[index]] == stampCounter && edgeStamps[first.faceVertB[index]] == stampCounter && edgeStamps[first.faceVertC[index]] == stampCounter)
                first.faceFlags[index] = -1;

        for(int index = 0; index < second.faceCount; index++)
            if(vertexStamps[second.faceVertA[index]] == stampCounter && vertexStamps[second.faceVertB[index]] == stampCounter && vertexStamps[second.faceVertC[index]] == stampCounter)
                second.faceFlags[index] = -1;

    }

    /**
     * Writes a 4 by 4 block of colours into shades starting at offset, stride apart per row. A
     * flat face fills all 16 cells with its underlay colour unless that is 0, in which case
     * nothing is written. A ground model gives cell i the overlay colour when
     * shapeMasks[shape][rotationTable[rotation][i]] is nonzero and the underlay otherwise; with
     * underlay 0 only overlay cells are written. Example: rotation 1 reads cell 0 from mask entry
     * 12.
     */
    final void fillTileShades(int shades[], int offset, int stride, int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
            return;
        GroundFace groundFace = set.groundFace;
        if(groundFace != null)
        {
            int underlay = groundFace.underlayColor;
            if(underlay == 0)
                return;
            for(int row = 0; row < 4; row++)
            {
                shades[offset] = underlay;
                shades[offset + 1] = underlay;
                shades[offset + 2] = underlay;
                shades[offset + 3] = underlay;
                offset += stride;
            }

            return;
        }
        ProjectedModel groundModel = set.groundModel;
        if(groundModel == null)
            return;
        int shape = groundModel.shape;
        int rotation = groundModel.rotation;
        int underlay = groundModel.underlay;
        int overlay = groundModel.overlay;
        int mask[] = shapeMasks[shape];
        int order[] = rotationTable[rotation];
        int index = 0;
        if(underlay != 0)
        {
            for(int row = 0; row < 4; row++)
            {
                shades[offset] = mask[order[index++]] == 0 ? underlay : overlay;
                shades[offset + 1] = mask[order[index++]] == 0 ? underlay : overlay;
                shades[offset + 2] = mask[order[index++]] == 0 ? underlay : overlay;
                shades[offset + 3] = mask[order[index++]] == 0 ? underlay : overlay;
                offset += stride;
            }

            return;
        }
        for(int row = 0; row < 4; row++)
        {
            if(mask[order[index++]] != 0)
                shades[offset] = overlay;
            if(mask[order[index++]] != 0)
                shades[offset + 1] = overlay;
            if(mask[order[index++]] != 0)
                shades[offset + 2] = overlay;
            if(mask[order[index++]] != 0)
                shades[offset + 3] = overlay;
            offset += stride;
        }

    }

    /**
     * Returns true when all four corners of the tile at ground height lie behind occluders, so
     * callers treat true as hidden. The answer is cached in visibilityCache for the current frame.
     */
    private final boolean isTileVisible(int z, int x, int y)
    {
        int cached = visibilityCache[z][x][y];
        if(cached == -frameStamp)
            return false;
        if(cached == frameStamp)
            return true;
        int x1 = x << 7;
        int y1 = y << 7;
        if(isOccluded(x1 + 1, heights[z][x][y], y1 + 1) && isOccluded((x1 + 128) - 1, heights[z][x + 1][y], y1 + 1) && isOccluded((x1 + 128) - 1, heights[z][x + 1][y + 1], (y1 + 128) - 1) && isOccluded(x1 + 1, heights[z][x][y + 1], (y1 + 128) - 1))
        {
            visibilityCache[z][x][y] = frameStamp;
            return true;
        } else
        {
            visibilityCache[z][x][y] = -frameStamp;
            return false;
        }
    }

    /**
     * Draws the scene from camera (x, height, z) with angle indices yaw and pitch, over planes
     * from minPlane up and tiles whose minDrawLevel does not exceed plane. Three passes: mark
     * tiles in the window, start processTile from the four mirrored tiles at each ring offset from
     * the outer edge inward, then sweep again with the neighbour checks off for the first tile of
     * each call. It returns as soon as every marked tile is finished and clears picking on every
     * exit.
     */
    final void drawScene(int x, int height, int z, int yaw, int pitch, int plane)
    {
        // Clamps the camera onto the map so the camera tile is a valid index.
        if(x < 0)
            x = 0;
        else
        if(x >= sizeY * 128)
            x = sizeY * 128 - 1;
        if(z < 0)
            z = 0;
        else
        if(z >= sizeX * 128)
            z = sizeX * 128 - 1;
        // The new stamp stales every cached visibility result and drawTick from earlier frames.
        frameStamp++;
        cameraCosYaw = Model.sinTable[yaw];
        cameraSinYaw = Model.cosTable[yaw];
        cameraCosPitch = Model.sinTable[pitch];
        cameraSinPitch = Model.cosTable[pitch];
        // (yaw - 128) / 32 must land in 0 to 7 and pitch / 64 in 0 to 31. Example: yaw 200 and
        // pitch 700 pick [2][10].
        visibleTileMask = visibilityTable[(yaw - 128) / 32][pitch / 64];
        cameraX = x;
        cameraHeight = height;
        cameraZ = z;
        cameraTileX = x / 128;
        cameraTileY = z / 128;
        currentLevel = plane;
        // Window of up to 25 tiles each way; for cameraTileX 10 on a map at least 35 wide,
        // viewMinX is 0 and viewMaxX 35, exclusive.
        viewMinX = cameraTileX - 25;
        if(viewMinX < 0)
            viewMinX = 0;
        viewMinY = cameraTileY - 25;
        if(viewMinY < 0)
            viewMinY = 0;
        viewMaxX = cameraTileX + 25;
        if(viewMaxX > sizeY)
            viewMaxX = sizeY;
        viewMaxY = cameraTileY + 25;
        if(viewMaxY > sizeX)
            viewMaxY = sizeX;
        collectVisibleOccluders();
        visibleTileCount = 0;
        for(int level = minPlane; level < planeCount; level++)
        {
            Tile levelTiles[][] = tiles[level];
            for(int tileX = viewMinX; tileX < viewMaxX; tileX++)
            {
                for(int tileY = viewMinY; tileY < viewMaxY; tileY++)
                {
                    Tile set = levelTiles[tileX][tileY];
                    if(set != null)
                        if(set.minDrawLevel <= plane && (visibleTileMask[tileX - cameraTileX + 25][tileY - cameraTileY + 25] || heights[level][tileX][tileY] - height >= 2000))
                        {
                            // visible means the tile's ground is still to be drawn and inView that
                            // the tile is not finished; processTile clears both as it works
                            // through the tile.
                            set.visible = true;
                            set.inView = true;
                            // Tiles with entities start with needsRecheck set so processTile runs
                            // their entity pass.
                            if(set.wallCount > 0)
                                set.needsRecheck = true;
                            else
                                set.needsRecheck = false;
                            visibleTileCount++;
                        } else
                        {
                            // Clearing pendingFlags keeps a value from an earlier frame on an
                            // out-of-view tile from holding back an entity that covers it.
                            set.visible = false;
                            set.inView = false;
                            set.pendingFlags = 0;
                        }
                }

            }

        }

        for(int level = minPlane; level < planeCount; level++)
        {
            Tile set[][] = tiles[level];
            // dx runs from the window edge to the camera, so each step handles columns cameraTileX
            // + dx and cameraTileX - dx, farthest first. Example: cameraTileX 30 and dx -25 give
            // columns 5 and 55.
            for(int dx = -25; dx <= 0; dx++)
            {
                int minX = cameraTileX + dx;
                int maxX = cameraTileX - dx;
                // The step is skipped when both columns are outside the window.
                if(minX < viewMinX && maxX >= viewMaxX)
                    continue;
                for(int dy = -25; dy <= 0; dy++)
                {
                    int minY = cameraTileY + dy;
                    int maxY = cameraTileY - dy;
                    if(minX >= viewMinX)
                    {
                        if(minY >= viewMinY)
                        {
                            Tile t = set[minX][minY];
                            if(t != null && t.visible)
                                processTile(t, true);
                        }
                        if(maxY < viewMaxY)
                        {
                            Tile t = set[minX][maxY];
                            if(t != null && t.visible)
                                processTile(t, true);
                        }
                    }
                    if(maxX < viewMaxX)
                    {
                        if(minY >= viewMinY)
                        {
                            Tile t = set[maxX][minY];
                            if(t != null && t.visible)
                                processTile(t, true);
                        }
                        if(maxY < viewMaxY)
                        {
                            Tile t = set[maxX][maxY];
                            if(t != null && t.visible)
                                processTile(t, true);
                        }
                    }
                    // Once every marked tile is finished there is nothing left to draw.
                    if(visibleTileCount == 0)
                    {
                        picking = false;
                        return;
                    }
                }

            }

        }

        // Tiles left unfinished by the first sweep are started again with flag false, so the first
        // tile of each call ignores its neighbours' state.
        for(int level = minPlane; level < planeCount; level++)
        {
            Tile levelTiles[][] = tiles[level];
            for(int dx = -25; dx <= 0; dx++)
            {
                int left = cameraTileX + dx;
                int right = cameraTileX - dx;
                // Same column skip as the first sweep, written as the opposite test.
                if(left >= viewMinX || right < viewMaxX)
                {
                    for(int dy = -25; dy <= 0; dy++)
                    {
                        int min = cameraTileY + dy;
                        int max = cameraTileY - dy;
                        if(left >= viewMinX)
                        {
                            if(min >= viewMinY)
                            {
                                Tile set = levelTiles[left][min];
                                if(set != null && set.visible)
                                    processTile(set, false);
                            }
                            if(max < viewMaxY)
                            {
                                Tile t = levelTiles[left][max];
                                if(t != null && t.visible)
                                    processTile(t, false);
                            }
                        }
                        if(right < viewMaxX)
                        {
                            if(min >= viewMinY)
                            {
                                Tile set = levelTiles[right][min];
                                if(set != null && set.visible)
                                    processTile(set, false);
                            }
                            if(max < viewMaxY)
                            {
                                Tile set = levelTiles[right][max];
                                if(set != null && set.visible)
                                    processTile(set, false);
                            }
                        }
                        if(visibleTileCount == 0)
                        {
                            picking = false;
                            return;
                        }
                    }

                }
            }

        }

        picking = false;
    }

    /**
     * Returns the first kind-2 entity anchored at this tile (info bits 29 and 30 equal 2 and its
     * span starting here), or null; entities that only cover this tile are ignored.
     */
    final WallEntry getEntityAt(int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
            return null;
        for(int index = 0; index < set.wallCount; index++)
        {
            WallEntry wallObj = set.walls[index];
            if((wallObj.info >> 29 & 3) == 2 && wallObj.tileXMin == x && wallObj.tileYMin == y)
                return wallObj;
        }

        return null;
    }

    /**
     * Removes every deferred entity from all of its tiles and empties the list.
     */
    final void flushDeferred()
    {
        for(int index = 0; index < pendingCount; index++)
        {
            removeEntityFromTiles(deferredEntities[index]);
            deferredEntities[index] = null;
        }

        pendingCount = 0;
    }

    /**
     * Draws tiles starting at start, using tileQueue so a tile waits for whatever must be drawn
     * before it: the plane below, farther neighbours and entities that span several tiles. A tile
     * goes through stages: its ground and below-tile content while visible, a held wall
     * (pendingFlags), its entities (needsRecheck), and finally its near-side parts, after which it
     * leaves the view and queues the tile above and its neighbours toward the camera. A tile that
     * must wait is dropped from the queue and picked up again when a neighbour pushes it.
     */
    private final void processTile(Tile start, boolean flag)
    {
        tileQueue.push(12800, start);
        while(true)
        {
            Tile tile = (Tile)tileQueue.pop(-4996);
            if(tile == null)
                return;
            // A tile finished earlier this frame can still be queued by several neighbours.
            if(!tile.inView)
                continue;
            int tileX = tile.tileX;
            int tileY = tile.tileY;
            int plane = tile.plane;
            int drawPlane = tile.drawPlane;
            Tile levelTiles[][] = tiles[plane];
            if(tile.visible)
            {
                if(flag)
                {
                    // The plane below must finish first; this tile is pushed again when that one
                    // finishes.
                    if(plane > 0)
                    {
                        Tile under = tiles[plane - 1][tileX][tileY];
                        if(under != null && under.inView)
                            continue;
                    }
                    // Waits for the farther neighbour in x while that one still has its ground to
                    // draw, or while it is in view and no entity of this tile continues into it
                    // (bit 1). Example: with cameraTileX 10, tile 8 waits on tile 7. The next
                    // three tests do the same for the other directions with bits 4, 8 and 2.
                    if(tileX <= cameraTileX && tileX > viewMinX)
                    {
                        Tile adjacent = levelTiles[tileX - 1][tileY];
                        if(adjacent != null && adjacent.inView && (adjacent.visible || (tile.wallMask & 1) == 0))
                            continue;
                    }
                    if(tileX >= cameraTileX && tileX < viewMaxX - 1)
                    {
                        Tile adjacent = levelTiles[tileX + 1][tileY];
                        if(adjacent != null && adjacent.inView && (adjacent.visible || (tile.wallMask & 4) == 0))
                            continue;
                    }
                    if(tileY <= cameraTileY && tileY > viewMinY)
                    {
                        Tile adjacent = levelTiles[tileX][tileY - 1];
                        if(adjacent != null && adjacent.inView && (adjacent.visible || (tile.wallMask & 8) == 0))
                            continue;
                    }
                    if(tileY >= cameraTileY && tileY < viewMaxY - 1)
                    {
                        Tile adjacent = levelTiles[tileX][tileY + 1];
                        if(adjacent != null && adjacent.inView && (adjacent.visible || (tile.wallMask & 2) == 0))
                            continue;
                    }
                } else
                {
                    // Only the first tile of a flag-false call skips the checks; the tiles it
                    // pushes are checked normally.
                    flag = true;
                }
                // The ground is drawn now, once per frame.
                tile.visible = false;
                // The content of an old plane-0 tile moved aside by shiftLevelsDown is drawn
                // first, beneath this tile's own ground.
                if(tile.below != null)
                {
                    Tile mapTile = tile.below;
                    if(mapTile.groundFace != null)
                    {
                        // Drawn only when the plane-0 ground at this spot is not fully occluded.
                        if(!isTileVisible(0, tileX, tileY))
                            drawGroundFace(mapTile.groundFace, 0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, tileX, tileY);
                    } else
                    if(mapTile.groundModel != null && !isTileVisible(0, tileX, tileY))
                        drawGroundModel(mapTile.groundModel, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, tileX, tileY);
                    StreamLoader wallLoc = mapTile.loc;
                    if(wallLoc != null)
                        wallLoc.currentBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                    for(int index = 0; index < mapTile.wallCount; index++)
                    {
                        WallEntry wallObj = mapTile.walls[index];
                        if(wallObj != null)
                            wallObj.renderable.animateAll(wallObj.yaw, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallObj.worldX - cameraX, wallObj.worldY - cameraHeight, wallObj.worldZ - cameraZ, wallObj.info);
                    }

                }
                // Set when this tile's ground was drawn; its decoration and unraised temporary
                // location are drawn only then.
                int hasFace = 0;
                if(tile.groundFace != null)
                {
                    if(!isTileVisible(drawPlane, tileX, tileY))
                    {
                        hasFace = 1;
                        drawGroundFace(tile.groundFace, drawPlane, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, tileX, tileY);
                    }
                } else
                if(tile.groundModel != null && !isTileVisible(drawPlane, tileX, tileY))
                {
                    hasFace = 1;
                    drawGroundModel(tile.groundModel, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, tileX, tileY);
                }
                // direction of the tile relative to the camera, 0..8
                int direction = 0;
                // Example: camera tile (10, 10) and tile (12, 8) give 2 + 6 = 8. faceMask picks
                // the wall and overlay faces drawn now, before entities, and cullMask those drawn
                // when the tile is finished.
                int faceMask = 0;
                StreamLoader wallLoc = tile.loc;
                Overlay overlay = tile.overlay;
                if(wallLoc != null || overlay != null)
                {
                    if(cameraTileX == tileX)
                        direction++;
                    else
                    if(cameraTileX < tileX)
                        direction += 2;
                    if(cameraTileY == tileY)
                        direction += 3;
                    else
                    if(cameraTileY > tileY)
                        direction += 6;
                    faceMask = wallMaskB[direction];
                    tile.cullMask = wallMaskF[direction];
                }
                if(wallLoc != null)
                {
                    // The first wall model is held back when its flags meet shadeMask for this
                    // direction. pendingFlags and sideMask then depend on whether the flags are
                    // exactly 16, 32, 64 or anything else, and sideMaskInv is the rest of
                    // pendingFlags.
                    if((wallLoc.writeOffset & shadeMask[direction]) != 0)
                    {
                        if(wallLoc.writeOffset == 16)
                        {
                            tile.pendingFlags = 3;
                            tile.sideMask = wallMaskD[direction];
                            tile.sideMaskInv = 3 - tile.sideMask;
                        } else
                        if(wallLoc.writeOffset == 32)
                        {
                            tile.pendingFlags = 6;
                            tile.sideMask = wallMaskC[direction];
                            tile.sideMaskInv = 6 - tile.sideMask;
                        } else
                        if(wallLoc.writeOffset == 64)
                        {
                            tile.pendingFlags = 12;
                            tile.sideMask = wallMaskA[direction];
                            tile.sideMaskInv = 12 - tile.sideMask;
                        } else
                        {
                            tile.pendingFlags = 9;
                            tile.sideMask = wallMaskE[direction];
                            tile.sideMaskInv = 9 - tile.sideMask;
                        }
                    } else
                    {
                        // Otherwise any hold left from an earlier frame is cleared.
                        tile.pendingFlags = 0;
                    }
                    // Each wall model whose flags meet faceMask is drawn now unless canDrawFace
                    // finds it hidden.
                    if((wallLoc.writeOffset & faceMask) != 0 && !canDrawFace(drawPlane, tileX, tileY, wallLoc.writeOffset))
                        wallLoc.currentBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                    if((wallLoc.offset & faceMask) != 0 && !canDrawFace(drawPlane, tileX, tileY, wallLoc.offset))
                        wallLoc.activeBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                }
                // The overlay is skipped when all four corners, with its extentUp subtracted from
                // their heights, are occluded.
                if(overlay != null && !canRenderTile(drawPlane, tileX, tileY, overlay.renderable.extentUp))
                {
                    if((overlay.flags & faceMask) != 0)
                    {
                        overlay.renderable.animateAll(overlay.orientation, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, overlay.posX - cameraX, overlay.posY - cameraHeight, overlay.posZ - cameraZ, overlay.tag);
                    } else
                    if((overlay.flags & 0x300) != 0)
                    {
                        // Parts flagged 0x100 and 0x200 are drawn separately, each with its own
                        // angle and offset. mod2 and mod3 are the camera-relative x and z with
                        // signs set by orientation; here each part is drawn only on one side of
                        // mod3 = mod2, and the finishing pass draws the other side with >= and <=.
                        int tmpX = overlay.posX - cameraX;
                        int tmpY = overlay.posY - cameraHeight;
                        int tmpZ = overlay.posZ - cameraZ;
                        int orientation = overlay.orientation;
                        int mod2;
                        if(orientation == 1 || orientation == 2)
                            mod2 = -tmpX;
                        else
                            mod2 = tmpX;
                        int mod3;
                        if(orientation == 2 || orientation == 3)
                            mod3 = -tmpZ;
                        else
                            mod3 = tmpZ;
                        if((overlay.flags & 0x100) != 0 && mod3 < mod2)
                        {
                            int drawX = tmpX + offsetX[orientation];
                            int drawZ = tmpZ + shadowOffsetX[orientation];
                            // The angle is orientation * 512 + 256; orientation 1 gives 768.
                            overlay.renderable.animateAll(orientation * 512 + 256, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, drawX, tmpY, drawZ, overlay.tag);
                        }
                        if((overlay.flags & 0x200) != 0 && mod3 > mod2)
                        {
                            int drawX = tmpX + offsetZ[orientation];
                            int drawZ = tmpZ + shadowOffsetZ[orientation];
                            // Masking with 0x7ff wraps the angle to 0 to 2047. Example:
                            // orientation 3 gives 1536 + 1280 = 2816, wrapped to 768.
                            overlay.renderable.animateAll(orientation * 512 + 1280 & 0x7ff, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, drawX, tmpY, drawZ, overlay.tag);
                        }
                    }
                }
                if(hasFace != 0)
                {
                    Decoration decor = tile.decor;
                    if(decor != null)
                        decor.renderable.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, decor.posX - cameraX, decor.posY - cameraHeight, decor.posZ - cameraZ, decor.tag);
                    TemporaryLocation temploc = tile.tempLoc;
                    // Only locations with heightOffset 0 are drawn here; raised ones wait until
                    // the tile is finished.
                    if(temploc != null && temploc.heightOffset == 0)
                    {
                        if(temploc.second != null)
                            temploc.second.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight, temploc.posZ - cameraZ, temploc.tag);
                        if(temploc.third != null)
                            temploc.third.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight, temploc.posZ - cameraZ, temploc.tag);
                        if(temploc.first != null)
                            temploc.first.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight, temploc.posZ - cameraZ, temploc.tag);
                    }
                }
                // Neighbours toward the camera that share an entity with this tile are pushed now,
                // so the entity's other tiles can draw their ground before the entity is drawn.
                int wallMask = tile.wallMask;
                if(wallMask != 0)
                {
                    if(tileX < cameraTileX && (wallMask & 4) != 0)
                    {
                        Tile adjacent = levelTiles[tileX + 1][tileY];
                        if(adjacent != null && adjacent.inView)
                            tileQueue.push(12800, adjacent);
                    }
                    if(tileY < cameraTileY && (wallMask & 2) != 0)
                    {
                        Tile adjacent = levelTiles[tileX][tileY + 1];
                        if(adjacent != null && adjacent.inView)
                            tileQueue.push(12800, adjacent);
                    }
                    if(tileX > cameraTileX && (wallMask & 1) != 0)
                    {
                        Tile adjacent = levelTiles[tileX - 1][tileY];
                        if(adjacent != null && adjacent.inView)
                            tileQueue.push(12800, adjacent);
                    }
                    if(tileY > cameraTileY && (wallMask & 8) != 0)
                    {
                        Tile adjacent = levelTiles[tileX][tileY - 1];
                        if(adjacent != null && adjacent.inView)
                            tileQueue.push(12800, adjacent);
                    }
                }
            }
            // A held wall is drawn once no undrawn entity on the tile has side flags, masked by
            // pendingFlags, equal to sideMask; the hold is then cleared.
            if(tile.pendingFlags != 0)
            {
                boolean render = true;
                for(int wall = 0; wall < tile.wallCount; wall++)
                {
                    if(tile.walls[wall].drawTick != frameStamp && (tile.wallFlags[wall] & tile.pendingFlags) == tile.sideMask)
                    {
                        render = false;
                        break;
                    }
                }

                if(render)
                {
                    StreamLoader wallLoc = tile.loc;
                    if(!canDrawFace(drawPlane, tileX, tileY, wallLoc.writeOffset))
                        wallLoc.currentBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                    tile.pendingFlags = 0;
                }
            }
            // Entity pass: an entity is ready when none of its tiles still has ground to draw and
            // none has a held wall on the matching side; an unready one keeps needsRecheck set so
            // the tile is processed again.
            if(tile.needsRecheck)
            {
                try
                {
                    // wallCount is read once; this loop neither adds nor removes entities.
                    int wallLen = tile.wallCount;
                    tile.needsRecheck = false;
                    int processIndex = 0;
walls:
                    for(int wall = 0; wall < wallLen; wall++)
                    {
                        WallEntry wallObj = tile.walls[wall];
                        if(wallObj.drawTick == frameStamp)
                            continue;
                        for(int tx = wallObj.tileXMin; tx <= wallObj.tileXMax; tx++)
                        {
                            for(int ty = wallObj.tileYMin; ty <= wallObj.tileYMax; ty++)
                            {
                                Tile covered = levelTiles[tx][ty];
                                if(covered.visible)
                                {
                                    tile.needsRecheck = true;
                                    continue walls;
                                }
                                if(covered.pendingFlags != 0)
                                {
                                    int sides = 0;
                                    if(tx > wallObj.tileXMin)
                                        sides++;
                                    if(tx < wallObj.tileXMax)
                                        sides += 4;
                                    if(ty > wallObj.tileYMin)
                                        sides += 8;
                                    if(ty < wallObj.tileYMax)
                                        sides += 2;
                                    // A covered tile with a held wall postpones the entity when
                                    // this tile's side flags within the entity, masked by that
                                    // hold, equal sideMaskInv.
                                    if((sides & covered.pendingFlags) == tile.sideMaskInv)
                                    {
                                        tile.needsRecheck = true;
                                        continue walls;
                                    }
                                }
                            }

                        }

                        pendingSet[processIndex++] = wallObj;
                        // depthKey adds the entity's farthest tile extent from the camera along x
                        // to that along y. Example: camera tile (10, 10) and an entity over x 12
                        // to 13 and y 7 gives 3 + 3 = 6.
                        int minDx = cameraTileX - wallObj.tileXMin;
                        int maxDx = wallObj.tileXMax - cameraTileX;
                        if(maxDx > minDx)
                            minDx = maxDx;
                        int minDy = cameraTileY - wallObj.tileYMin;
                        int maxDy = wallObj.tileYMax - cameraTileY;
                        if(maxDy > minDy)
                            wallObj.depthKey = minDx + maxDy;
                        else
                            wallObj.depthKey = minDx + minDy;
                    }

                    // draw the farthest pending entities first
                    while(processIndex > 0) 
                    {
                        // Each round scans for the undrawn entity with the largest depthKey,
                        // breaking ties by the larger squared distance of its position from the
                        // camera. Starting at -50 lets any key above -50 win.
                        int bestDepth = -50;
                        int bestIndex = -1;
                        for(int index = 0; index < processIndex; index++)
                        {
                            WallEntry candidate = pendingSet[index];
                            if(candidate.drawTick == frameStamp)
                                continue;
                            if(candidate.depthKey > bestDepth)
                            {
                                bestDepth = candidate.depthKey;
                                bestIndex = index;
                            } else
                            if(candidate.depthKey == bestDepth)
                            {
                                int dx1 = candidate.worldX - cameraX;
                                int dz1 = candidate.worldZ - cameraZ;
                                int dx2 = pendingSet[bestIndex].worldX - cameraX;
                                int dz2 = pendingSet[bestIndex].worldZ - cameraZ;
                                if(dx1 * dx1 + dz1 * dz1 > dx2 * dx2 + dz2 * dz2)
                                    bestIndex = index;
                            }
                        }

                        // No undrawn entity is left in the list.
                        if(bestIndex == -1)
                            break;
                        WallEntry bestObj = pendingSet[bestIndex];
                        // Stamped before drawing so neither this list nor the other tiles of its
                        // span draw it again this frame.
                        bestObj.drawTick = frameStamp;
                        // Drawn unless isAreaVisible finds its whole area hidden.
                        if(!isAreaVisible(drawPlane, bestObj.tileXMin, bestObj.tileXMax, bestObj.tileYMin, bestObj.tileYMax, bestObj.renderable.extentUp))
                            bestObj.renderable.animateAll(bestObj.yaw, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, bestObj.worldX - cameraX, bestObj.worldY - cameraHeight, bestObj.worldZ - cameraZ, bestObj.info);
                        // Covered tiles with held walls, and other covered tiles still in view,
                        // are queued so they can continue now that the entity is drawn.
                        for(int tx = bestObj.tileXMin; tx <= bestObj.tileXMax; tx++)
                        {
                            for(int ty = bestObj.tileYMin; ty <= bestObj.tileYMax; ty++)
                            {
                                Tile covered = levelTiles[tx][ty];
                                if(covered.pendingFlags != 0)
                                    tileQueue.push(12800, covered);
                                else
                                if((tx != tileX || ty != tileY) && covered.inView)
                                    tileQueue.push(12800, covered);
                            }

                        }

                    }
                    // Some entity had to wait, so the tile stays in view and unfinished until it
                    // is pushed again.
                    if(tile.needsRecheck)
                        continue;
                }
                catch(Exception ex)
                {
                    // Any exception in the entity pass ends that pass for this tile, and the draw
                    // carries on without its remaining entities.
                    tile.needsRecheck = false;
                }
            }
            // A tile is finished only when no wall is held and every farther neighbour is
            // finished; otherwise it waits in view.
            if(!tile.inView || tile.pendingFlags != 0)
                continue;
            if(tileX <= cameraTileX && tileX > viewMinX)
            {
                Tile adjacent = levelTiles[tileX - 1][tileY];
                if(adjacent != null && adjacent.inView)
                    continue;
            }
            if(tileX >= cameraTileX && tileX < viewMaxX - 1)
            {
                Tile adjacent = levelTiles[tileX + 1][tileY];
                if(adjacent != null && adjacent.inView)
                    continue;
            }
            if(tileY <= cameraTileY && tileY > viewMinY)
            {
                Tile adjacent = levelTiles[tileX][tileY - 1];
                if(adjacent != null && adjacent.inView)
                    continue;
            }
            if(tileY >= cameraTileY && tileY < viewMaxY - 1)
            {
                Tile adjacent = levelTiles[tileX][tileY + 1];
                if(adjacent != null && adjacent.inView)
                    continue;
            }
            // The tile is finished and no longer counts toward visibleTileCount.
            tile.inView = false;
            visibleTileCount--;
            TemporaryLocation temploc = tile.tempLoc;
            // Raised temporary locations are drawn now, after the tile's entities, shifted by
            // heightOffset.
            if(temploc != null && temploc.heightOffset != 0)
            {
                if(temploc.second != null)
                    temploc.second.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight - temploc.heightOffset, temploc.posZ - cameraZ, temploc.tag);
                if(temploc.third != null)
                    temploc.third.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight - temploc.heightOffset, temploc.posZ - cameraZ, temploc.tag);
                if(temploc.first != null)
                    temploc.first.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, temploc.posX - cameraX, temploc.posY - cameraHeight - temploc.heightOffset, temploc.posZ - cameraZ, temploc.tag);
            }
            // The overlay and wall parts chosen by cullMask are drawn last, after the tile's
            // entities.
            if(tile.cullMask != 0)
            {
                Overlay overlay = tile.overlay;
                if(overlay != null && !canRenderTile(drawPlane, tileX, tileY, overlay.renderable.extentUp))
                {
                    if((overlay.flags & tile.cullMask) != 0)
                    {
                        overlay.renderable.animateAll(overlay.orientation, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, overlay.posX - cameraX, overlay.posY - cameraHeight, overlay.posZ - cameraZ, overlay.tag);
                    } else
                    if((overlay.flags & 0x300) != 0)
                    {
                        int tmpX = overlay.posX - cameraX;
                        int tmpY = overlay.posY - cameraHeight;
                        int tmpZ = overlay.posZ - cameraZ;
                        int orientation = overlay.orientation;
                        int mod2;
                        if(orientation == 1 || orientation == 2)
                            mod2 = -tmpX;
                        else
                            mod2 = tmpX;
                        int mod3;
                        if(orientation == 2 || orientation == 3)
                            mod3 = -tmpZ;
                        else
                            mod3 = tmpZ;
                        if((overlay.flags & 0x100) != 0 && mod3 >= mod2)
                        {
                            int drawX = tmpX + offsetX[orientation];
                            int drawZ = tmpZ + shadowOffsetX[orientation];
                            overlay.renderable.animateAll(orientation * 512 + 256, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, drawX, tmpY, drawZ, overlay.tag);
                        }
                        if((overlay.flags & 0x200) != 0 && mod3 <= mod2)
                        {
                            int drawX = tmpX + offsetZ[orientation];
                            int drawZ = tmpZ + shadowOffsetZ[orientation];
                            overlay.renderable.animateAll(orientation * 512 + 1280 & 0x7ff, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, drawX, tmpY, drawZ, overlay.tag);
                        }
                    }
                }
                StreamLoader wallLoc = tile.loc;
                if(wallLoc != null)
                {
                    // Here the second wall model is drawn before the first.
                    if((wallLoc.offset & tile.cullMask) != 0 && !canDrawFace(drawPlane, tileX, tileY, wallLoc.offset))
                        wallLoc.activeBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                    if((wallLoc.writeOffset & tile.cullMask) != 0 && !canDrawFace(drawPlane, tileX, tileY, wallLoc.writeOffset))
                        wallLoc.currentBlock.animateAll(0, cameraCosYaw, cameraSinYaw, cameraCosPitch, cameraSinPitch, wallLoc.readLength - cameraX, wallLoc.chunkSize - cameraHeight, wallLoc.retryCount - cameraZ, wallLoc.readIndex);
                }
            }
            // Finishing a tile frees the tile above and the neighbours toward the camera that were
            // waiting on it.
            if(plane < planeCount - 1)
            {
                Tile above = tiles[plane + 1][tileX][tileY];
                if(above != null && above.inView)
                    tileQueue.push(12800, above);
            }
            if(tileX < cameraTileX)
            {
                Tile adjacent = levelTiles[tileX + 1][tileY];
                if(adjacent != null && adjacent.inView)
                    tileQueue.push(12800, adjacent);
            }
            if(tileY < cameraTileY)
            {
                Tile adjacent = levelTiles[tileX][tileY + 1];
                if(adjacent != null && adjacent.inView)
                    tileQueue.push(12800, adjacent);
            }
            if(tileX > cameraTileX)
            {
                Tile adjacent = levelTiles[tileX - 1][tileY];
                if(adjacent != null && adjacent.inView)
                    tileQueue.push(12800, adjacent);
            }
            if(tileY > cameraTileY)
            {
                Tile adjacent = levelTiles[tileX][tileY - 1];
                if(adjacent != null && adjacent.inView)
                    tileQueue.push(12800, adjacent);
            }
        }
    }

    /**
     * Projects a ground model's vertices into the shared ProjectedModel buffers and draws each
     * front-facing triangle. If any vertex is closer than depth 50 the whole model is skipped,
     * even after some vertices were written. Untextured faces with colour 12345678 are not drawn;
     * textured faces are mapped unless isoMapViewLowMem is set, in which case they are shaded with
     * the texture's average colour.
     */
    private final void drawGroundModel(ProjectedModel mdl, int pitchSin, int pitchCos, int yawSin, int yawCos, int tileX, int tileY)
    {
        int count = mdl.vertexX.length;
        for(int index = 0; index < count; index++)
        {
            int x = mdl.vertexX[index] - cameraX;
            int y = mdl.vertexY[index] - cameraHeight;
            int z = mdl.vertexZ[index] - cameraZ;
            // Two rotations in fixed point (>> 16), the first mixing x and z and the second y and
            // z, using the camera values in the order processTile passes them.
            int zTmp = z * yawSin + x * yawCos >> 16;
            z = z * yawCos - x * yawSin >> 16;
            x = zTmp;
            zTmp = y * pitchCos - z * pitchSin >> 16;
            z = y * pitchSin + z * pitchCos >> 16;
            y = zTmp;
            if(z < 50)
                return;
            if(mdl.textures != null)
            {
                ProjectedModel.viewX[index] = x;
                ProjectedModel.viewY[index] = y;
                ProjectedModel.viewDepth[index] = z;
            }
            // Perspective divide with scale 512, as in isPointOnScreen; view-space coordinates are
            // kept only when the model has textures.
            ProjectedModel.screenX[index] = Rasterizer3D.centerX + (x << 9) / z;
            ProjectedModel.screenY[index] = Rasterizer3D.centerY + (y << 9) / z;
        }

        Rasterizer3D.alpha = 0;
        count = mdl.faceA.length;
        for(int index = 0; index < count; index++)
        {
            int a = mdl.faceA[index];
            int b = mdl.faceB[index];
            int c = mdl.faceC[index];
            int x1 = ProjectedModel.screenX[a];
            int x2 = ProjectedModel.screenX[b];
            int x3 = ProjectedModel.screenX[c];
            int y1 = ProjectedModel.screenY[a];
            int y2 = ProjectedModel.screenY[b];
            int y3 = ProjectedModel.screenY[c];
            // Only triangles whose screen-space cross product is positive are drawn.
            if((x1 - x2) * (y3 - y2) - (y1 - y2) * (x3 - x2) > 0)
            {
                Rasterizer3D.clipEdges = false;
                // Edge clipping is switched on only when a vertex falls outside 0 to viewportWidth
                // horizontally.
                if(x1 < 0 || x2 < 0 || x3 < 0 || x1 > Rasterizer3D.viewportWidth || x2 > Rasterizer3D.viewportWidth || x3 > Rasterizer3D.viewportWidth)
                    Rasterizer3D.clipEdges = true;
                // The last matching triangle drawn in the frame decides hoverX and hoverY.
                if(picking && edgesIntersect(pickX, pickY, y1, y2, y3, x1, x2, x3))
                {
                    Scene.hoverX = tileX;
                    Scene.hoverY = tileY;
                }
                if(mdl.textures == null || mdl.textures[index] == -1)
                {
                    if(mdl.colorA[index] != 12345678)
                        Rasterizer3D.drawShadedTriangle(y1, y2, y3, x1, x2, x3, mdl.colorA[index], mdl.colorB[index], mdl.colorC[index]);
                } else
                if(!isoMapViewLowMem)
                {
                    // A quad model maps every face's texture from vertices 0, 1 and 3; other
                    // models use each face's own three vertices.
                    if(mdl.quad)
                        Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, mdl.colorA[index], mdl.colorB[index], mdl.colorC[index], ProjectedModel.viewX[0], ProjectedModel.viewX[1], ProjectedModel.viewX[3], ProjectedModel.viewY[0], ProjectedModel.viewY[1], ProjectedModel.viewY[3], ProjectedModel.viewDepth[0], ProjectedModel.viewDepth[1], ProjectedModel.viewDepth[3], mdl.textures[index]);
                    else
                        Rasterizer3D.drawTexturedTriangle(y1, y2, y3, x1, x2, x3, mdl.colorA[index], mdl.colorB[index], mdl.colorC[index], ProjectedModel.viewX[a], ProjectedModel.viewX[b], ProjectedModel.viewX[c], ProjectedModel.viewY[a], ProjectedModel.viewY[b], ProjectedModel.viewY[c], ProjectedModel.viewDepth[a], ProjectedModel.viewDepth[b], ProjectedModel.viewDepth[c], mdl.textures[index]);
                } else
                {
                    int colorTmp = Rasterizer3D.textureProvider.getAverageColor(-19385, mdl.textures[index]);
                    Rasterizer3D.drawShadedTriangle(y1, y2, y3, x1, x2, x3, applyShade(colorTmp, mdl.colorA[index]), applyShade(colorTmp, mdl.colorB[index]), applyShade(colorTmp, mdl.colorC[index]));
                }
            }
        }

    }

    /**
     * Removes the first kind-2 entity anchored at this tile from all tiles it covers; the search
     * stops there.
     */
    final void removeEntity(int plane, int x, int y)
    {
        Tile set = tiles[plane][x][y];
        if(set == null)
            return;
        for(int index = 0; index < set.wallCount; index++)
        {
            WallEntry entry = set.walls[index];
            if((entry.info >> 29 & 3) == 2 && entry.tileXMin == x && entry.tileYMin == y)
            {
                removeEntityFromTiles(entry);
                return;
            }
        }

    }

    final void clearWallObject(int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
        {
            return;
        } else
        {
            set.loc = null;
            return;
        }
    }

    /**
     * Adds a deferred entity over the inclusive tile rectangle minX to maxX by minY to maxY at the
     * given world position. Example: minX 3 and maxX 4 give width 2.
     */
    final boolean checkVisibleBounds(int plane, int worldX, int worldZ, int worldY, int radius, Renderable renderable, int yaw, int info, int minX, int minY, int maxX, int maxY)
    {
        if(renderable == null)
            return true;
        else
            return addEntity(plane, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1, worldX, worldZ, worldY, renderable, yaw, true, info, 0);
    }

    final Overlay getLocation(int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
            return null;
        else
            return set.overlay;
    }

    /**
     * One overlay per tile, replacing any earlier one, at the tile centre shifted by (dx, dz);
     * tiles are created down to plane 0. A null renderable stores nothing.
     */
    final void addLocation(int plane, int x, int y, int posY, Renderable renderable, int flags, int orientation, int dx, int dz, 
            int tag, int extra)
    {
        if(renderable == null)
            return;
        Overlay overlay = new Overlay();
        overlay.tag = tag;
        overlay.extra = extra;
        overlay.posX = x * 128 + 64 + dx;
        overlay.posZ = y * 128 + 64 + dz;
        overlay.posY = posY;
        overlay.renderable = renderable;
        overlay.flags = flags;
        overlay.orientation = orientation;
        for(int level = plane; level >= 0; level--)
            if(tiles[level][x][y] == null)
                tiles[level][x][y] = new Tile(level, x, y);

        tiles[plane][x][y].overlay = overlay;
    }

    /**
     * Tests whether (mouseX, mouseY) lies strictly inside a screen triangle: a bounding-box reject
     * first, then the three edge cross products must share one sign. A point exactly on an edge
     * gives a zero product and counts as outside. Callers pass the three y coordinates before the
     * three x coordinates.
     */
    private final boolean edgesIntersect(int mouseX, int mouseY, int yA, int yB, int yC, int xA, int xB, int xC)
    {
        if(mouseY < yA && mouseY < yB && mouseY < yC)
            return false;
        if(mouseY > yA && mouseY > yB && mouseY > yC)
            return false;
        if(mouseX < xA && mouseX < xB && mouseX < xC)
            return false;
        if(mouseX > xA && mouseX > xB && mouseX > xC)
            return false;
        int ab = (mouseY - yA) * (xB - xA) - (mouseX - xA) * (yB - yA);
        int ca = (mouseY - yC) * (xA - xC) - (mouseX - xC) * (yA - yC);
        int bc = (mouseY - yB) * (xC - xB) - (mouseX - xB) * (yC - yB);
        if(ab * bc > 0 && bc * ca > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the info value of the first kind-2 entity anchored at this tile, or 0; it matches
     * the same entity as getEntityAt.
     */
    final int getDecorationTag(int plane, int x, int y)
    {
        Tile set = tiles[plane][x][y];
        if(set == null)
            return 0;
        for(int index = 0; index < set.wallCount; index++)
        {
            WallEntry entry = set.walls[index];
            if((entry.info >> 29 & 3) == 2 && entry.tileXMin == x && entry.tileYMin == y)
                return entry.info;
        }

        return 0;
    }

    /**
     * Registers an occluder on a plane from world bounds, deriving its tile range by dividing by
     * 128. collectVisibleOccluders handles only kinds 1, 2 and 4; other kinds are stored but
     * skipped. Example: minX 640 and maxX 1023 give tiles 5 to 7.
     */
    static final void addOccluder(int plane, int kind, int minX, int maxX, int minZ, int maxZ, int minY, int maxY)
    {
        TextFactory occl = new TextFactory();
        occl.minTileX = minX / 128;
        occl.maxTileX = maxX / 128;
        occl.minTileZ = minZ / 128;
        occl.maxTileZ = maxZ / 128;
        occl.kind = kind;
        occl.minX = minX;
        occl.maxX = maxX;
        occl.minZ = minZ;
        occl.maxZ = maxZ;
        occl.minY = minY;
        occl.maxY = maxY;
        occludersByLevel[plane][occluderCounts[plane]++] = occl;
    }

    /**
     * Merges a model spanning width by length tiles with the models around it. On its own plane
     * only the column just past the footprint in x, the row just past it in y, and the row before
     * it except column x are visited, with flag true so wholly shared faces are hidden. On the
     * plane above, the range grows by one column toward lower x, every tile in it is visited, and
     * flag is false. Each neighbour is offset by the distance between centres and by heightDiff.
     */
    private final void propagateShadows(Model model, int z, int x, int y, int width, int length)
    {
        boolean flag = true;
        int tileX1 = x;
        int tileX2 = x + width;
        int tileY1 = y - 1;
        int tileY2 = y + length;
        // Two planes are visited; the plane above is skipped when it does not exist.
        for(int level = z; level <= z + 1; level++)
        {
            if(level == planeCount)
                continue;
            for(int tileX = tileX1; tileX <= tileX2; tileX++)
            {
                if(tileX < 0 || tileX >= sizeY)
                    continue;
                for(int tileY = tileY1; tileY <= tileY2; tileY++)
                    if(tileY >= 0 && tileY < sizeX && (!flag || tileX >= tileX2 || tileY >= tileY2 || tileY < y && tileX != x))
                    {
                        Tile set = tiles[level][tileX][tileY];
                        if(set != null)
                        {
                            // Average corner height of the neighbour tile minus that of the
                            // model's own tile.
                            int heightDiff = (heights[level][tileX][tileY] + heights[level][tileX + 1][tileY] + heights[level][tileX][tileY + 1] + heights[level][tileX + 1][tileY + 1]) / 4 - (heights[z][x][y] + heights[z][x + 1][y] + heights[z][x][y + 1] + heights[z][x + 1][y + 1]) / 4;
                            StreamLoader wallLoc = set.loc;
                            if(wallLoc != null)
                            {
                                // Offset between centres: for width 2 and a neighbour at x + 2, 2
                                // * 128 + (1 - 2) * 64 = 192, the distance from the model's centre
                                // at x * 128 + 128 to the loc's at (x + 2) * 128 + 64.
                                if(wallLoc.currentBlock instanceof Model)
                                {
                                    Model other = (Model)wallLoc.currentBlock;
                                    if(other.vertexNormals != null)
                                        mergeShadows(model, other, (tileX - x) * 128 + (1 - width) * 64, heightDiff, (tileY - y) * 128 + (1 - length) * 64, flag);
                                }
                                if(wallLoc.activeBlock instanceof Model)
                                {
                                    Model other = (Model)wallLoc.activeBlock;
                                    if(other.vertexNormals != null)
                                        mergeShadows(model, other, (tileX - x) * 128 + (1 - width) * 64, heightDiff, (tileY - y) * 128 + (1 - length) * 64, flag);
                                }
                            }
                            for(int wall = 0; wall < set.wallCount; wall++)
                            {
                                WallEntry wallObj = set.walls[wall];
                                if(wallObj != null && (wallObj.renderable instanceof Model))
                                {
                                    Model other = (Model)wallObj.renderable;
                                    if(other.vertexNormals != null)
                                    {
                                        // An entity's centre follows its own span, so its offset
                                        // adds (span - width) * 64 to the distance between the
                                        // tile origins.
                                        int spanX = (wallObj.tileXMax - wallObj.tileXMin) + 1;
                                        int spanY = (wallObj.tileYMax - wallObj.tileYMin) + 1;
                                        mergeShadows(model, other, (wallObj.tileXMin - x) * 128 + (spanX - width) * 64, heightDiff, (wallObj.tileYMin - y) * 128 + (spanY - length) * 64, flag);
                                    }
                                }
                            }

                        }
                    }

            }

            tileX1--;
            flag = false;
        }

    }

    /**
     * Sets the lowest drawn plane and creates every missing tile on it.
     */
    final void setMinPlane(int plane)
    {
        minPlane = plane;
        for(int x = 0; x < sizeY; x++)
        {
            for(int y = 0; y < sizeX; y++)
                if(tiles[plane][x][y] == null)
                    tiles[plane][x][y] = new Tile(plane, x, y);

        }

    }

    final void clearLocation(int level, int x, int y)
    {
        Tile set = tiles[level][x][y];
        if(set == null)
        {
            return;
        } else
        {
            set.overlay = null;
            return;
        }
    }

    /**
     * Builds an empty scene; visibilityCache gets one more entry per axis, like heights. The reset
     * call also clears the static occluder lists and pendingSet shared with any other Scene.
     */
    Scene(int planeCount, int sizeY, int sizeX, int heights[][][])
    {
        pendingCount = 0;
        stampCounter = 0;
        this.planeCount = planeCount;
        this.sizeY = sizeY;
        this.sizeX = sizeX;
        tiles = new Tile[planeCount][sizeY][sizeX];
        visibilityCache = new int[planeCount][sizeY + 1][sizeX + 1];
        this.heights = heights;
        reset();
    }

    /**
     * Draws one ground face as two triangles between its four corner heights: corner 1 at the tile
     * origin, 2 at x + 1, 3 at x + 1 and y + 1, and 4 at y + 1. Any corner closer than depth 50
     * skips the whole tile. The first triangle (3, 4, 2) takes colours A, B and C, the second (1,
     * 2, 4) colours D, C and B; both use the front-face test, the picking test and the colour
     * 12345678 rule of drawGroundModel.
     */
    private final void drawGroundFace(GroundFace face, int plane, int pitchSin, int pitchCos, int yawSin, int yawCos, int tileX, int tileY)
    {
        int x1 = (tileX << 7) - cameraX;
        int z1 = (tileY << 7) - cameraZ;
        int x2 = x1 + 128;
        int z2 = z1 + 128;
        int y1 = heights[plane][tileX][tileY] - cameraHeight;
        int y2 = heights[plane][tileX + 1][tileY] - cameraHeight;
        int y3 = heights[plane][tileX + 1][tileY + 1] - cameraHeight;
        int y4 = heights[plane][tileX][tileY + 1] - cameraHeight;
        int x = z1 * yawSin + x1 * yawCos >> 16;
        int zRot = z1 * yawCos - x1 * yawSin >> 16;
        int y = y1 * pitchCos - zRot * pitchSin >> 16;
        int z = y1 * pitchSin + zRot * pitchCos >> 16;
        if(z < 50)
            return;
        int x_a = z1 * yawSin + x2 * yawCos >> 16;
        zRot = z1 * yawCos - x2 * yawSin >> 16;
        int y_a = y2 * pitchCos - zRot * pitchSin >> 16;
        int z_a = y2 * pitchSin + zRot * pitchCos >> 16;
        if(z_a < 50)
            return;
        int x_b = z2 * yawSin + x2 * yawCos >> 16;
        zRot = z2 * yawCos - x2 * yawSin >> 16;
        int y_b = y3 * pitchCos - zRot * pitchSin >> 16;
        int z_b = y3 * pitchSin + zRot * pitchCos >> 16;
        if(z_b < 50)
            return;
        int x_c = z2 * yawSin + x1 * yawCos >> 16;
        zRot = z2 * yawCos - x1 * yawSin >> 16;
        int y_c = y4 * pitchCos - zRot * pitchSin >> 16;
        int z_c = y4 * pitchSin + zRot * pitchCos >> 16;
        if(z_c < 50)
            return;
        int xn1 = Rasterizer3D.centerX + (x << 9) / z;
        int yn1 = Rasterizer3D.centerY + (y << 9) / z;
        int xn2 = Rasterizer3D.centerX + (x_a << 9) / z_a;
        int yn2 = Rasterizer3D.centerY + (y_a << 9) / z_a;
        int xn3 = Rasterizer3D.centerX + (x_b << 9) / z_b;
        int yn3 = Rasterizer3D.centerY + (y_b << 9) / z_b;
        int xn4 = Rasterizer3D.centerX + (x_c << 9) / z_c;
        int yn4 = Rasterizer3D.centerY + (y_c << 9) / z_c;
        Rasterizer3D.alpha = 0;
        if((xn3 - xn4) * (yn2 - yn4) - (yn3 - yn4) * (xn2 - xn4) > 0)
        {
            Rasterizer3D.clipEdges = false;
            if(xn3 < 0 || xn4 < 0 || xn2 < 0 || xn3 > Rasterizer3D.viewportWidth || xn4 > Rasterizer3D.viewportWidth || xn2 > Rasterizer3D.viewportWidth)
                Rasterizer3D.clipEdges = true;
            if(picking && edgesIntersect(pickX, pickY, yn3, yn4, yn2, xn3, xn4, xn2))
            {
                hoverX = tileX;
                hoverY = tileY;
            }
            if(face.textureId == -1)
            {
                if(face.colorA != 12345678)
                    Rasterizer3D.drawShadedTriangle(yn3, yn4, yn2, xn3, xn4, xn2, face.colorA, face.colorB, face.colorC);
            } else
            if(!isoMapViewLowMem)
            {
                // A flat face maps its texture from corners 1, 2 and 4 on both triangles; a sloped
                // one uses corners 3, 4 and 2 for the first.
                if(face.flat)
                    Rasterizer3D.drawTexturedTriangle(yn3, yn4, yn2, xn3, xn4, xn2, face.colorA, face.colorB, face.colorC, x, x_a, x_c, y, y_a, y_c, z, z_a, z_c, face.textureId);
                else
                    Rasterizer3D.drawTexturedTriangle(yn3, yn4, yn2, xn3, xn4, xn2, face.colorA, face.colorB, face.colorC, x_b, x_c, x_a, y_b, y_c, y_a, z_b, z_c, z_a, face.textureId);
            } else
            {
                int colorTmp = Rasterizer3D.textureProvider.getAverageColor(-19385, face.textureId);
                Rasterizer3D.drawShadedTriangle(yn3, yn4, yn2, xn3, xn4, xn2, applyShade(colorTmp, face.colorA), applyShade(colorTmp, face.colorB), applyShade(colorTmp, face.colorC));
            }
        }
        if((xn1 - xn2) * (yn4 - yn2) - (yn1 - yn2) * (xn4 - xn2) > 0)
        {
            Rasterizer3D.clipEdges = false;
            if(xn1 < 0 || xn2 < 0 || xn4 < 0 || xn1 > Rasterizer3D.viewportWidth || xn2 > Rasterizer3D.viewportWidth || xn4 > Rasterizer3D.viewportWidth)
                Rasterizer3D.clipEdges = true;
            if(picking && edgesIntersect(pickX, pickY, yn1, yn2, yn4, xn1, xn2, xn4))
            {
                hoverX = tileX;
                hoverY = tileY;
            }
            if(face.textureId == -1)
            {
                if(face.colorD != 12345678)
                    Rasterizer3D.drawShadedTriangle(yn1, yn2, yn4, xn1, xn2, xn4, face.colorD, face.colorC, face.colorB);
            } else
            if(!isoMapViewLowMem)
            {
                Rasterizer3D.drawTexturedTriangle(yn1, yn2, yn4, xn1, xn2, xn4, face.colorD, face.colorC, face.colorB, x, x_a, x_c, y, y_a, y_c, z, z_a, z_c, face.textureId);
            } else
            {
                int colorTmp = Rasterizer3D.textureProvider.getAverageColor(-19385, face.textureId);
                Rasterizer3D.drawShadedTriangle(yn1, yn2, yn4, xn1, xn2, xn4, applyShade(colorTmp, face.colorD), applyShade(colorTmp, face.colorC), applyShade(colorTmp, face.colorB));
            }
        }
    }

    /**
     * Set in low-memory mode: the scene then skips detail that costs memory.
     */
    static boolean lowMemory;
    /**
     * The region whose scene is shown.
     */
    static Region region;
    /**
     * Name of the title screen button sprite.
     */
    static StringNode secondaryAssetId = TextFactory.create(0, "titlebutton");
    /**
     * A 128x256 work buffer of the title screen flames.
     */
    static int[] flameHeat;

    /**
     * Adds the menu entries of the 3D view: walk here, then the options of every entity under
     * the mouse.
     */
    static void buildMenu(int check)
    {
        // Walk here is added first, so any option of an entity under the mouse sits above it;
        // while an item or a spell is selected only its targets are offered.
        boolean selecting = Cursor.selectionMode == 1 || CameraState.spellSelected == 1;
        // Walk here uses action 55 at the mouse position and has no target text.
        if(!selecting)
            Drawing.drawMenuEntry(EntityRegistry.mouseY, TextFactory.mouseX, null, walkHereText, 0, 55, -30801);
        // Only consecutive repeats of a uid are skipped; the same uid recorded again later is
        // listed again.
        int last = -1;
        // Model.pickCount uids were recorded during the last draw.
        for(int i = 0; i < Model.pickCount; i++)
        {
            // A uid is tile x | tile y << 7 | index or loc id << 14 | kind << 29 (0 player,
            // 1 NPC, 2 loc, 3 ground items); a model under the mouse records its uid once per frame.
            int uid = Model.pickedFaces[i];
            if(uid == last)
                continue;
            last = uid;
            // Example: uid (2 << 29) | (5 << 14) | (9 << 7) | 3 gives x 3, y 9, id 5 and kind 2.
            int x = uid & 0x7f;
            int y = uid >> 7 & 0x7f;
            int id = uid >> 14 & 0x7fff;
            int kind = uid >> 29 & 3;
            if(kind == 2)
            {
                // A loc without a definition or a name gets no entries.
                LocDefinition loc = FileBuffer.loadDefinition(id, (byte)76);
                if(loc == null || loc.name == null)
                    continue;
                StringNode target = Cache.concat(new StringNode[] {locColour, loc.name}, true);
                // With an item selected the only loc entry is use-with (action 25); with a spell
                // selected it is cast (action 7), offered only when bit 4 of the spell's target
                // flags is set.
                if(Cursor.selectionMode == 1)
                    Drawing.drawMenuEntry(y, x, Cache.concat(new StringNode[] {ObjectDefinition.pendingFont, IntHashMap.msgRedText, target}, true), Buffer.useLabel, uid, 25, -30801);
                else
                if(CameraState.spellSelected == 1)
                {
                    if((SpellState.targetFlags & 4) == 4)
                        Drawing.drawMenuEntry(y, x, Cache.concat(new StringNode[] {BaseSprite.selectedSpellName, IntHashMap.msgRedText, target}, true), Scheduler.spellActionLabel, uid, 7, -30801);
                } else
                for(int option = 4; option >= 0; option--)
                    if(loc.childLocs[option] != null)
                        Drawing.drawMenuEntry(y, x, target, loc.childLocs[option], uid, LOC_ACTIONS[option], -30801);
                // The loc's options were added from 4 down to 0 with actions from LOC_ACTIONS;
                // examine (1004) follows unless something is selected.
                if(!selecting)
                    Drawing.drawMenuEntry(y, x, target, AnimationLoader.examineItemLabel, uid, 1004, -30801);
            } else
            if(kind == 1)
            {
                // An NPC slot that is empty or has no definition adds nothing.
                MapRenderer npc = TextFactory.entities[id];
                if(npc != null && npc.definition != null)
                    RenderHelper.addMenuEntries(-9913, npc.definition, id, y, x);
            } else
            if(kind == 3)
            {
                // A ground-item pile: the options of each item on the tile, the newest on top.
                BufferPool pile = SceneLocRenderer.tileCache[Camera.plane][x][y];
                // Each item of the pile on that tile of the current plane adds its own entries,
                // with the item id as the argument.
                for(SceneRenderer item = pile == null ? null : (SceneRenderer)pile.following(null); item != null; item = (SceneRenderer)pile.following(item))
                {
                    ModelDefinition type = AnimationSet.get(item.widgetId, 1);
                    StringNode target = Cache.concat(new StringNode[] {Config.itemNameColor, type.ownerSprite}, true);
                    // Use-with is action 46; a spell needs bit 1 of its target flags and uses
                    // action 21.
                    if(Cursor.selectionMode == 1)
                        Drawing.drawMenuEntry(y, x, Cache.concat(new StringNode[] {ObjectDefinition.pendingFont, IntHashMap.msgRedText, target}, true), Buffer.useLabel, item.widgetId, 46, -30801);
                    else
                    if(CameraState.spellSelected == 1)
                    {
                        if((SpellState.targetFlags & 1) == 1)
                            Drawing.drawMenuEntry(y, x, Cache.concat(new StringNode[] {BaseSprite.selectedSpellName, IntHashMap.msgRedText, target}, true), Scheduler.spellActionLabel, item.widgetId, 21, -30801);
                    } else
                    {
                        // Item options from 4 down to 0 use ITEM_ACTIONS and are followed by
                        // examine (1002).
                        for(int option = 4; option >= 0; option--)
                            if(type.textureRefs[option] != null)
                                Drawing.drawMenuEntry(y, x, target, type.textureRefs[option], item.widgetId, ITEM_ACTIONS[option], -30801);
                        Drawing.drawMenuEntry(y, x, target, AnimationLoader.examineItemLabel, item.widgetId, 1002, -30801);
                    }
                }
            } else
            if(kind == 0)
            {
                Locations player = PlayerList.players[id];
                // No entries for the local player, an empty slot, an unnamed player, or when no
                // player option labels exist.
                if(player == null || player == MapRenderer.localEntity || player.displayName == null || SceneLocRenderer.labelTexts == null)
                    continue;
                StringNode target = Cache.concat(new StringNode[] {Hud.messagePrefix, player.displayName}, true);
                // Player entries pass 0, 0 instead of tile coordinates; use-with is action 18.
                if(Cursor.selectionMode == 1)
                    Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[] {ObjectDefinition.pendingFont, IntHashMap.msgRedText, target}, true), Buffer.useLabel, id, 18, -30801);
                else
                if(CameraState.spellSelected == 1)
                {
                    // Cast needs bit 8 of the target flags and uses action 9; the option entries
                    // that follow use PLAYER_ACTIONS, raised by 2000 when flagTable is false for
                    // that option.
                    if((SpellState.targetFlags & 8) == 8)
                        Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[] {BaseSprite.selectedSpellName, IntHashMap.msgRedText, target}, true), Scheduler.spellActionLabel, id, 9, -30801);
                } else
                for(int option = 4; option >= 0; option--)
                    if(SceneLocRenderer.labelTexts[option] != null)
                        Drawing.drawMenuEntry(0, 0, target, SceneLocRenderer.labelTexts[option], id,
                                PLAYER_ACTIONS[option] + (ModelDefinition.flagTable[option] ? 0 : 2000), -30801);
            }
        }
    }

    /** The menu action of each loc option (op30 to op34). */
    private static final int[] LOC_ACTIONS = {56, 12, 17, 48, 1005};
    /**
     * The menu action of each ground-item option (op30 to op34): the take handler (19) for slot 2,
     * whose default is "Take", the other tile-and-item handlers in the order processOpcode holds them.
     */
    private static final int[] ITEM_ACTIONS = {33, 39, 19, 28, 52};
    /** The menu action of each player option (set by packet 239). */
    private static final int[] PLAYER_ACTIONS = {23, 38, 49, 53, 6};
    /** The option that walks to the clicked tile. */
    static StringNode walkHereText = TextFactory.create(0, "Walk here");
    /** The colour of loc names in the menu. */
    static StringNode locColour = TextFactory.create(0, "@cya@");
}
