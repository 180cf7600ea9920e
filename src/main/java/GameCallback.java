/**
 * Static configuration data.
 */
public interface GameCallback
  extends Constants {

  /**
   * Three rows of two. Like every table here, this is an interface field and so implicitly public,
   * static and final. Only the array reference is final, so a write into an element changes it for
   * every reader.
   */
  int[][] dirOffsets = new int[][] {
    {1, 0},
    {4, 0},
    {-1,
    -1}
  };
  /**
   * Two rows of four values.
   */
  int[][] sceneTable = new int[][] {
    {3, 176, 100, 101},
    {5, 175, 102, 103}};
  /**
   * Sixteen rows, each either a lone -1 or one value followed by -1.
   */
  int[][] sequenceTable = new int[][] {
    {112,
    -1},
    {-1},
    {111,
    -1},
    {-1},
    {-1},
    {-1},
    {104,
    -1},
    {107,
    -1},
    {109,
    -1},
    {105,
    -1},
    {106,
    -1},
    {110,
    -1},
    {-1},
    {-1},
    {108,
    -1},
    {113,
    -1}};
  /**
   * Four rows of two, and the last row is all -1.
   */
  int[][] slotTable = new int[][] {
    {10, 163},
    {11, 164},
    {13, 206},
    {-1,
    -1}};
  /**
   * Twenty-three rows of eight values. Each row has either 0 in column 4 with a value from 0 to 7
   * in column 5, or a single-bit value in column 4 with -1 in column 5. No two rows share a bit in
   * column 4.
   */
  int[][] itemTable = new int[][] {
    {289, 163, 5, 1, 0, 0, 1, 65537},
    {290, 163, 10, 1, 0, 1, 1, 65537},
    {291, 163, 10, 1, 0, 2, 1, 65537},
    {292, 163, 15, 1, 0, 3, 1, 65537},
    {293, 163, 10, 1, 0, 4, 1, 65538},
    {294, 163, 25, 1, 0, 5, 1, 65538},
    {44,
    206,
    0,
    0,
    1,
    -1,
    1,
    0},
    {45,
    206,
    50,
    0,
    2,
    -1,
    1,
    65552},
    {47,
    206,
    0,
    0,
    8,
    -1,
    1,
    0},
    {48,
    206,
    50,
    0,
    16,
    -1,
    1,
    65544},
    {120,
    164,
    50,
    1,
    64,
    -1,
    1,
    0},
    {52,
    165,
    0,
    0,
    256,
    -1,
    -1,
    0},
    {53,
    165,
    0,
    0,
    512,
    -1,
    -1,
    0},
    {54,
    165,
    0,
    0,
    1024,
    -1,
    -1,
    0},
    {55,
    164,
    0,
    0,
    2048,
    -1,
    2,
    0},
    {56,
    164,
    0,
    1,
    4096,
    -1,
    -1,
    0},
    {57,
    164,
    25,
    1,
    8192,
    -1,
    2,
    65540},
    {58,
    164,
    15,
    1,
    0,
    6,
    1,
    0},
    {59,
    165,
    0,
    0,
    16384,
    -1,
    -1,
    0},
    {178,
    206,
    0,
    1,
    65536,
    -1,
    -1,
    0},
    {295,
    206,
    0,
    0,
    131072,
    -1,
    1,
    0},
    {96,
    206,
    0,
    0,
    262144,
    -1,
    1,
    0},
    {296,
    206,
    50,
    1,
    0,
    7,
    1,
    0}};
  /**
   * Five values, ending with 0.
   */
  int[] shiftTable = new int[] {
    7, 56, 192, 1792, 0
  };
  int[] maskTable = new int[] {
    0, 15, 19, -1
  };
  /**
   * Three rows of two, and column 0 of the last row is -1.
   */
  int[][] bitmapTable = new int[][] {
    {102400, 13369344},
    {270336, 13421568},
    {-1,
    3329330}};
  /**
   * Each entry is the previous one plus 102400, which is the value stepTable repeats four times.
   */
  int[] offsetTable = new int[] {
    0, 102400, 204800, 307200
  };
  int[] stepTable = new int[] {
    102400, 102400, 102400, 102400
  };
  /**
   * Twenty-seven rows of seven values. pairTable repeats column 1 of selected rows.
   */
  int[][] spriteTable = new int[][] {
    {1,
    114,
    -1,
    -1,
    -1,
    0,
    0},
    {2,
    69,
    -1,
    -1,
    -1,
    0,
    0},
    {-1,
    71,
    -1,
    -1,
    -1,
    0,
    0},
    {3,
    70,
    -1,
    -1,
    -1,
    0,
    0},
    {8,
    84,
    -1,
    -1,
    -1,
    1,
    0},
    {5,
    80,
    9,
    7,
    -1,
    20480,
    0},
    {16,
    73,
    9,
    7,
    -1,
    4096,
    0},
    {9,
    74,
    8,
    9,
    -1,
    20480,
    0},
    {6,
    81,
    16,
    5,
    -1,
    20480,
    0},
    {-1,
    79,
    0,
    9,
    -1,
    20480,
    0},
    {13,
    204,
    15,
    13,
    -1,
    0,
    0},
    {15,
    205,
    20,
    14,
    -1,
    0,
    0},
    {-1,
    85,
    -1,
    -1,
    -1,
    0,
    0},
    {-1,
    -1,
    -1,
    -1,
    0,
    0,
    0},
    {-1,
    -1,
    -1,
    -1,
    -1,
    0,
    0},
    {-1,
    -1,
    -1,
    -1,
    -1,
    0,
    0},
    {-1,
    75,
    -1,
    -1,
    -1,
    20480,
    0},
    {7,
    78,
    13,
    7,
    -1,
    20480,
    0},
    {-1,
    207,
    -1,
    -1,
    -1,
    20480,
    0},
    {-1,
    72,
    -1,
    -1,
    -1,
    20480,
    0},
    {12,
    76,
    18,
    5,
    -1,
    20480,
    0},
    {11,
    77,
    18,
    5,
    -1,
    20480,
    0},
    {-1,
    198,
    -1,
    -1,
    0,
    20480,
    139264},
    {-1,
    82,
    -1,
    -1,
    -1,
    20480,
    0},
    {-1,
    83,
    -1,
    -1,
    -1,
    20480,
    0},
    {-1,
    -1,
    -1,
    -1,
    -1,
    0,
    0},
    {14,
    116,
    21,
    14,
    -1,
    0,
    0}};
  /**
   * Each row holds a spriteTable row index and that row's column 1 value. For example, 5 is paired
   * with spriteTable[5][1] = 80, and 26 with spriteTable[26][1] = 116. A -1 row ends the table.
   * Column 1 holds the same values, in the same order, as column 0 of spriteIdTable.
   */
  int[][] pairTable = new int[][] {
    {5, 80},
    {7, 74},
    {17, 78},
    {8, 81},
    {21, 77},
    {20, 76},
    {10, 204},
    {26, 116},
    {11, 205},
    {-1, -1}};
  /**
   * Nine rows of varying length, each starting with 2 and ending in -1. Row k has the same length
   * as row k of pathTableB.
   */
  int[][] pathTableA = new int[][] {
    {2,
    -1},
    {2,
    1,
    -1},
    {2,
    3,
    -1},
    {2,
    2,
    -1},
    {2,
    2,
    1,
    -1},
    {2,
    2,
    3,
    -1},
    {2,
    0,
    0,
    -1},
    {2,
    3,
    0,
    -1},
    {2,
    3,
    0,
    1,
    -1}};
  /**
   * Nine rows, each starting with 7 and ending in -1.
   */
  int[][] pathTableB = new int[][] {
    {7,
    -1},
    {7,
    1,
    -1},
    {7,
    11,
    -1},
    {7,
    5,
    -1},
    {7,
    5,
    8,
    -1},
    {7,
    5,
    8,
    -1},
    {7,
    9,
    13,
    -1},
    {7,
    11,
    14,
    -1},
    {7,
    11,
    14,
    12,
    -1}};
  /**
   * Four pairs, then a row of -1.
   */
  int[][] keyPairTable = new int[][] {
    {0,
    114},
    {1,
    69},
    {3,
    70},
    {4,
    201},
    {-1,
    -1}};
  /**
   * In every row the third value is the sum of the first two, for example 61440 + 61440 = 122880.
   */
  int[][] sizeTable = new int[][] {
    {102400, 102400, 204800},
    {61440, 61440, 122880},
    {40960, 40960, 81920},
    {20480, 20480, 40960}};
  /**
   * Filled by a static method call while the interface is initialised. Interface fields initialise
   * in the order written, so indexTableI and indexTableJ are set before stateTable.
   */
  int[] indexTableI = buildIndexTableI();
  int[] indexTableJ = buildIndexTableJ();
  /**
   * Thirty-two rows of six. The first twenty-four rows hold 0 to 23 in column 0 in order. The rows
   * with 1 in column 1 have 24 or 25 in column 4.
   */
  int[][] stateTable = new int[][] {
    {0, 0, 1, 0, 0, 0},
    {1, 0, 1, 0, 1, 0},
    {2, 0, 1, 0, 2, 0},
    {3, 0, 1, 0, 1, 0},
    {4, 0, 1, 0, 2, 0},
    {5, 0, 0, 0, 0, 0},
    {6, 0, 1, 1, 1, 0},
    {7, 0, 1, 1, 2, 0},
    {8, 0, 0, 0, 0, 0},
    {9, 0, 0, 0, 0, 2},
    {10, 0, 0, 0, 0, 1},
    {11, 0, 0, 0, 0, 2},
    {12, 0, 0, 0, 0, 2},
    {13, 0, 0, 0, 0, 2},
    {14, 0, 0, 0, 0, 2},
    {15, 0, 0, 0, 0, 0},
    {16, 0, 0, 0, 0, 1},
    {17, 0, 0, 0, 0, 0},
    {18, 0, 0, 0, 0, 1},
    {19, 0, 0, 0, 0, 0},
    {20, 0, 0, 0, 0, 3},
    {21, 0, 0, 0, 0, 3},
    {22, 0, 0, 0, 0, 2},
    {23, 0, 0, 0, 0, 1},
    {1, 1, 1, 0, 24, 0},
    {2, 1, 1, 0, 25, 0},
    {3, 1, 1, 0, 24, 0},
    {4, 1, 1, 0, 25, 0},
    {6, 1, 1, 1, 24, 0},
    {7, 1, 1, 1, 25, 0},
    {22, 0, 0, 0, 0, 0},
    {23, 0, 0, 0, 0, 2}};
  /**
   * Four rows of four, with -1 on the diagonal, so entry [k][k] is -1 for each k.
   */
  int[][] neighborTable = new int[][] {
    {-1,
    23,
    22,
    0},
    {30,
    -1,
    31,
    0},
    {30,
    23,
    -1,
    0},
    {21,
    23,
    22, -1}};
  /**
   * LevelSelectScene.layoutSprites reads this as layoutTable[group][part][0]. Groups 0 and 2 give
   * animations chosen by pet part 0, and groups 1 and 3 give frame indexes chosen by parts 1 and
   * 3. For part 1 equal to 2, layoutTable[1][2][0] gives frame 12. Each group has four rows, so a
   * part value must be 0 to 3.
   */
  int[][][] layoutTable = new int[][][] {
    { {7, 249},
     {8, 248},
     {-1, -1},
     {-1, -1}},
     { {0, 250},
     {13, 361},
     {12, 251},
     {-1, -1}},
     { {5, 365},
     {6, 364},
     {-1, 366},
     {-1, -1}},
     { {9, 252},
     {0, 254},
     {10, 253},
     {11, 255}}};
  int[] idListA = new int[] {
    243, 244, 245, 271, 153};
  int[] idListB = new int[] {
    374, 375, 376, 377, 378, 379, 380, 381, 382, 383, 384, 385, 386, 387, 388,
    389,
    390, 391, 392, 393, 408, 409, 394, 395, 396, 397, 407, 398, 399, 400, 401,
    402, 403, 404, 405, 406};
  /**
   * LevelSelectScene.loadStep reads this as animTable[selection 0][row][0]. Row 1 gives the banner
   * animation, and row 2 plus selection 1 gives its frame index. So selection 0 must be 0 or 1,
   * and selection 1 must be 0 to 3. With selections 1 and 0, the banner gets animation 22 and
   * frame 26.
   */
  int[][][] animTable = new int[][][] {
    { {23, 154},
     {24, -1},
     {0, 300},
     {28, 355},
     {29, 357},
     {30, 356}},
     { {21, 162},
     {22, -1},
     {26, 300},
     {25, 358},
     {0, 354},
     {27, 356}}};
  int[] idListC = new int[] {
    151, 299, 153
  };
  int[] flagList = new int[] {
    1, 65537, 131073, 131074, 0
  };
  /**
   * LevelSelectScene.encodeSaveData reads this as spriteIdTable[bit][kind]. Bit is the highest set
   * bit of a slot value's low 16 bits, and kind is its high half. With ten rows and four columns,
   * bit must be 0 to 9 and kind 0 to 3.
   */
  int[][] spriteIdTable = new int[][] {
    {80,
    277,
    282,
    287},
    {74,
    281,
    283,
    286},
    {78,
    278,
    284,
    43},
    {81,
    279,
    285,
    288},
    {77,
    280,
    -1,
    -1},
    {76,
    -1,
    -1,
    -1},
    {204,
    -1,
    -1,
    -1},
    {116,
    -1,
    -1,
    -1},
    {205,
    -1,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1}};
  /**
   * Ten rows of four, and every column 0 entry is -1.
   */
  int[][] exitTable = new int[][] {
    {-1,
    225,
    -1,
    185},
    {-1,
    226,
    230,
    371},
    {-1,
    227,
    231,
    372},
    {-1,
    228,
    -1,
    233},
    {-1,
    229,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1},
    {-1,
    -1,
    -1,
    -1}};
  /**
   * LevelSelectScene.encodeOptionsData reads column 0 at the current level and at the next one,
   * and uses a string only when the value is above 0. The last row is all -1, so at level 6 the
   * next-level lookup fails that test and format 202 is picked.
   */
  int[][] levelTable = new int[][] {
    {236,
    5,
    25,
    3},
    {237,
    5,
    40,
    6},
    {238,
    10,
    60,
    10},
    {239,
    10,
    80,
    14},
    {240,
    15,
    100,
    18},
    {241,
    15,
    120,
    22},
    {90,
    20,
    140,
    -1},
    {-1,
    -1,
    -1,
    -1}};
  /**
   * Seven rows of three, and the last row is all -1.
   */
  int[][] posTable = new int[][] {
    {245760, -225280, 0},
    {286720, -225280, 0},
    {327680, -225280, 40960},
    {368640, -225280, 40960},
    {40960,
    -20480,
    40960},
    {40960,
    -20480,
    81920},
    {-1,
    -1, -1}};
  /**
   * Two rows of 31 values each.
   */
  int[][] routeTable = new int[][] {
    {211,
    301,
    302,
    303,
    305,
    304,
    306,
    307,
    308,
    309,
    310,
    311,
    312,
    -1,
    -1,
    -1,
    314,
    88,
    315,
    316,
    313,
    317,
    321,
    322,
    323,
    324,
    325,
    327,
    326,
    328,
    -1},
    {318,
    320,
    330,
    331,
    187,
    333,
    335,
    338,
    339,
    340,
    223,
    341,
    235,
    342,
    26,
    368,
    369,
    370,
    155,
    156,
    157,
    34,
    188,
    213,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1}};
  /**
   * This list and each size list below end with 0.
   */
  int[] shiftTableB = new int[] {
    64, 64, 128, 8, 0
  };
  int[] sizeListA = new int[] {
    8, 128, 128, 0
  };
  /**
   * Set by buildSizeTableQ during interface initialisation, after sizeListA and before sizeListC
   * in field order.
   */
  int[] sizeTableQ = buildSizeTableQ();
  int[] sizeListC = new int[] {
    8, 64, 2, 0
  };
  int[] sizeListD = new int[] {
    8, 64, 4, 0
  };
  int[] sizeListE = new int[] {
    8, 64, 8, 0
  };
  int[] sizeListF = new int[] {
    8, 64, 16, 0
  };
  int[] sizeListG = new int[] {
    8, 64, 32, 0
  };
  int[] sizeListH = new int[] {
    256, 128, 2, 0
  };
  int[] sizeListI = new int[] {
    256, 128, 4, 0
  };
  int[] sizeListJ = new int[] {
    256, 128, 8, 0
  };
  int[] sizeListK = new int[] {
    256, 128, 16, 0
  };
  int[] sizeListL = new int[] {
    256, 128, 32, 0
  };
  int[] sizeListM = new int[] {
    16, 256, 8, 0
  };
  int[] sizeListN = new int[] {
    64, 8, 512, 256, 0
  };
  int[] sizeListO = new int[] {
    4, 256, 256, 64, 0
  };
  int[] sizeListP = new int[] {
    128, 512, 128, 128, 0
  };
  int[] sizeListQ = new int[] {
    128, 128, 256, 0
  };

  /**
   * Returns a new seven-value array holding each of 0 to 6 once.
   */
  static int[] buildIndexTableI() {
    int[][] unusedTable = new int[][] {
      {5, 2, 1},
      {10, 5, 3},
      {15, 10, 5},
      {20, 15, 10}};
    int[] result = new int[] {5, 6, 0, 2, 3, 1, 4};
    return result;
  }

  /**
   * Returns a new five-value array ending in -1.
   */
  static int[] buildIndexTableJ() {
    int[] unusedIds = new int[] {66, 68, 63, 64, 65};
    int[] unusedColors = new int[] {0x00FF0000, 0x00FF0000, 0x0000FF00, 0x0000FF00};
    int[] result = new int[] {2, 3, 3, 4, -1};
    return result;
  }

  /**
   * Returns a new six-value array ending in 0.
   */
  static int[] buildSizeTableQ() {
    int[] unusedSizes = new int[] {64, 8, 64, 0};
    int[] result = new int[] {32, 8, 4, 128, 64, 0};
    return result;
  }
}
