/*
 * Holds 85 public constant int arrays of hexadecimal values, with no methods or other state;
 * callers read a value by array and index. Every array lists its values in strictly ascending
 * order, so Arrays.binarySearch on any of them returns a value's index. Many values recur across
 * arrays, and attrGroup09 and attrGroup74 hold the same six values in the same order.
 */
package com.belberio.equalizerplus;

/**
 * Declares only static fields, so no instance is needed; each array is built once when the class
 * is initialized.
 */
public final class StyleableIds {
    /**
     * 29 values at indexes 0 to 28. Five of them, 0x7f040036, 0x7f040037, 0x7f040108, 0x7f0401c1
     * and 0x7f040210, also appear in attrGroup05.
     */
    public static final int[] attrGroup01 = new int[]{
            0x7f040036, 0x7f040037, 0x7f040038, 0x7f04009d,
            0x7f04009e, 0x7f04009f, 0x7f0400a0, 0x7f0400a1,
            0x7f0400a2, 0x7f0400b0, 0x7f0400b5, 0x7f0400b6,
            0x7f0400c1, 0x7f040108, 0x7f04010d, 0x7f040112,
            0x7f040113, 0x7f040115, 0x7f040123, 0x7f040130,
            0x7f040153, 0x7f04015f, 0x7f040171, 0x7f040175,
            0x7f040176, 0x7f0401be, 0x7f0401c1, 0x7f040206,
            0x7f040210
    };

    /**
     * Its single value 0x010100b3 is also index 0 of attrGroup32 and attrGroup49, so index 0 reads
     * the same value in all three.
     */
    public static final int[] attrGroup02 = new int[]{
            0x010100b3
    };

    /**
     * Its single value is also at index 0 of attrGroup24.
     */
    public static final int[] attrGroup03 = new int[]{
            0x0101013f
    };

    /**
     * Length 0: any index read throws ArrayIndexOutOfBoundsException, and a loop over it runs no
     * iterations.
     */
    public static final int[] attrGroup04 = new int[]{};

    /**
     * Five of its six values also occur in attrGroup01; only 0x7f040087, at index 2, does not.
     */
    public static final int[] attrGroup05 = new int[]{
            0x7f040036, 0x7f040037, 0x7f040087, 0x7f040108,
            0x7f0401c1, 0x7f040210
    };

    public static final int[] attrGroup06 = new int[]{
            0x7f0400e1, 0x7f040127
    };

    /**
     * Three consecutive values, so index i holds 0x7f040024 + i; for example, index 2 is
     * 0x7f040026.
     */
    public static final int[] attrGroup07 = new int[]{
            0x7f040024, 0x7f040025, 0x7f040026
    };

    public static final int[] attrGroup08 = new int[]{
            0x010100f2,
            0x7f040057, 0x7f040058, 0x7f04014a,
            0x7f04014b, 0x7f04015c, 0x7f0401a5,
            0x7f0401a6
    };

    /**
     * Holds the same six values in the same order as attrGroup74, yet the two are distinct
     * objects: == compares false while Arrays.equals returns true.
     */
    public static final int[] attrGroup09 = new int[]{
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };

    /**
     * 0x01010199 at index 1 is also the first value of attrGroup11 and the only value of
     * attrGroup75.
     */
    public static final int[] attrGroup10 = new int[]{
            0x010100d0, 0x01010199
    };

    public static final int[] attrGroup11 = new int[]{
            0x01010199, 0x01010449, 0x0101044a, 0x0101044b
    };

    public static final int[] attrGroup12 = new int[]{
            0x010100d4, 0x0101048f, 0x01010540, 0x7f0400c1,
            0x7f0400e2, 0x7f040145
    };

    /**
     * Four consecutive values, 0x7f0401b4 through 0x7f0401b7, so index 3 is 0x7f0401b4 + 3.
     */
    public static final int[] attrGroup13 = new int[]{
            0x7f0401b4, 0x7f0401b5, 0x7f0401b6, 0x7f0401b7
    };

    public static final int[] attrGroup14 = new int[]{
            0x7f040143, 0x7f040144
    };

    public static final int[] attrGroup15 = new int[]{
            0x01010119, 0x7f0401b1, 0x7f040204, 0x7f040205
    };

    /**
     * Its first value 0x01010142 recurs at index 2 of attrGroup76.
     */
    public static final int[] attrGroup16 = new int[]{
            0x01010142, 0x7f040201, 0x7f040202, 0x7f040203
    };

    /**
     * Seven values, all with the 0x0101 high half; 0x01010034 at index 0 also leads attrGroup18,
     * attrGroup25 and attrGroup81.
     */
    public static final int[] attrGroup17 = new int[]{
            0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393
    };

    /**
     * 11 values; the last two, 0x7f0400fa and 0x7f0401e1, are also the last two of attrGroup79.
     */
    public static final int[] attrGroup18 = new int[]{
            0x01010034,
            0x7f040031, 0x7f040032, 0x7f040033, 0x7f040034,
            0x7f040035, 0x7f0400f7, 0x7f0400fa, 0x7f040138,
            0x7f040146, 0x7f0401e1
    };

    /**
     * The largest array, with 121 values at indexes 0 to 120. The run from 0x7f040000 to
     * 0x7f04001e leaves out 0x7f04000d, so index 14 holds 0x7f04000c and index 15 holds
     * 0x7f04000e. 0x7f04000d appears in attrGroup56 instead.
     */
    public static final int[] attrGroup19 = new int[]{
            0x01010057, 0x010100ae, 0x7f040000, 0x7f040001,
            0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005,
            0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009,
            0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000e,
            0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040012,
            0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016,
            0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a,
            0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e,
            0x7f040023, 0x7f040027, 0x7f040028, 0x7f040029,
            0x7f04002a, 0x7f040030, 0x7f040043, 0x7f040051,
            0x7f040052, 0x7f040053, 0x7f040054, 0x7f040055,
            0x7f04005a, 0x7f04005b, 0x7f040067, 0x7f04006c,
            0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090,
            0x7f040091, 0x7f040092, 0x7f040093, 0x7f040094,
            0x7f040095, 0x7f040098, 0x7f0400a9, 0x7f0400b2,
            0x7f0400b3, 0x7f0400b4, 0x7f0400b7, 0x7f0400b9,
            0x7f0400bc, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
            0x7f0400c0, 0x7f040112, 0x7f040120, 0x7f040148,
            0x7f040149, 0x7f04014c, 0x7f04014d, 0x7f04014e,
            0x7f04014f, 0x7f040150, 0x7f040151, 0x7f040152,
            0x7f040168, 0x7f040169, 0x7f04016a, 0x7f040170,
            0x7f040172, 0x7f040189, 0x7f04018a, 0x7f04018b,
            0x7f04018c, 0x7f04019d, 0x7f04019e, 0x7f04019f,
            0x7f0401a0, 0x7f0401ae, 0x7f0401af, 0x7f0401c5,
            0x7f0401ec, 0x7f0401ed, 0x7f0401ee, 0x7f0401ef,
            0x7f0401f1, 0x7f0401f2, 0x7f0401f3, 0x7f0401f4,
            0x7f0401f7, 0x7f0401f8, 0x7f040212, 0x7f040213,
            0x7f040214, 0x7f040215, 0x7f040226, 0x7f040228,
            0x7f040229, 0x7f04022a, 0x7f04022b, 0x7f04022c,
            0x7f04022d, 0x7f04022e, 0x7f04022f, 0x7f040230,
            0x7f040231
    };

    public static final int[] attrGroup20 = new int[]{
            0x7f040039, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ed, 0x7f04010e
    };

    /**
     * 10 values; 0x7f0400c1, 0x7f04012a, 0x7f04012f, 0x7f040135 and 0x7f04015b also appear in
     * attrGroup58.
     */
    public static final int[] attrGroup21 = new int[]{
            0x7f0400c1,
            0x7f04012a, 0x7f04012c, 0x7f04012e, 0x7f04012f,
            0x7f040133, 0x7f040134, 0x7f040135, 0x7f040137,
            0x7f04015b
    };

    public static final int[] attrGroup22 = new int[]{
            0x7f04003d, 0x7f04003e, 0x7f040040, 0x7f040041
    };

    public static final int[] attrGroup23 = new int[]{
            0x7f04002b
    };

    /**
     * 13 values. The first two, 0x0101013f and 0x01010140, come before every 0x7f04 value because
     * the array is sorted ascending.
     */
    public static final int[] attrGroup24 = new int[]{
            0x0101013f, 0x01010140, 0x7f04005e, 0x7f04005f,
            0x7f040060, 0x7f040061, 0x7f040062, 0x7f040063,
            0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6,
            0x7f0400a7
    };

    /**
     * 34 values: the first five have the 0x0101 high half and the remaining 29 the 0x7f04 one.
     */
    public static final int[] attrGroup25 = new int[]{
            0x01010034, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5,
            0x7f040069, 0x7f04006a, 0x7f04006b, 0x7f04006d,
            0x7f04006e, 0x7f04006f, 0x7f040071, 0x7f040072,
            0x7f040073, 0x7f040074, 0x7f040075, 0x7f040076,
            0x7f04007b, 0x7f04007c, 0x7f04007d, 0x7f040080,
            0x7f040081, 0x7f040082, 0x7f040083, 0x7f040084,
            0x7f040085, 0x7f040086, 0x7f04010c, 0x7f040116,
            0x7f04011a, 0x7f04018e, 0x7f0401a3, 0x7f0401f9,
            0x7f0401fb
    };

    public static final int[] attrGroup26 = new int[]{
            0x7f040068, 0x7f040077, 0x7f040078, 0x7f040079,
            0x7f0401a7, 0x7f0401a8
    };

    public static final int[] attrGroup27 = new int[]{
            0x7f04008a, 0x7f04008b, 0x7f0400a8, 0x7f0400e3,
            0x7f0400e4, 0x7f0400e5, 0x7f0400e6, 0x7f0400e7,
            0x7f0400e8, 0x7f0400e9, 0x7f040198, 0x7f04019a,
            0x7f0401b9, 0x7f040206, 0x7f040207, 0x7f040211
    };

    public static final int[] attrGroup28 = new int[]{
            0x7f04013e, 0x7f04013f
    };

    /**
     * 0x010101a5 at index 0 is also the first of the two values in attrGroup47.
     */
    public static final int[] attrGroup29 = new int[]{
            0x010101a5, 0x0101031f, 0x7f04002c
    };

    public static final int[] attrGroup30 = new int[]{
            0x01010107, 0x7f04005c, 0x7f04005d
    };

    public static final int[] attrGroup31 = new int[]{
            0x7f040136, 0x7f0401b8
    };

    public static final int[] attrGroup32 = new int[]{
            0x010100b3, 0x7f04013b, 0x7f04013c, 0x7f04013d, 0x7f040140,
            0x7f040141, 0x7f040142
    };

    /**
     * These two values are also indexes 0 and 1 of attrGroup54.
     */
    public static final int[] attrGroup33 = new int[]{
            0x7f040046, 0x7f040047
    };

    public static final int[] attrGroup34 = new int[]{
            0x7f04002e, 0x7f04002f, 0x7f04003b, 0x7f04008c,
            0x7f0400ba, 0x7f040105, 0x7f0401ad, 0x7f0401fd
    };

    /**
     * 27 consecutive values with no gaps, so index i holds 0x7f0400c4 + i. Index 10 is 0x7f0400ce,
     * and index 26, the last, is 0x7f0400de.
     */
    public static final int[] attrGroup35 = new int[]{
            0x7f0400c4, 0x7f0400c5, 0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 0x7f0400c9, 0x7f0400ca, 0x7f0400cb,
            0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400d1, 0x7f0400d2, 0x7f0400d3,
            0x7f0400d4, 0x7f0400d5, 0x7f0400d6, 0x7f0400d7, 0x7f0400d8, 0x7f0400d9, 0x7f0400da, 0x7f0400db,
            0x7f0400dc, 0x7f0400dd, 0x7f0400de
    };

    /**
     * This array and attrGroup37 each hold one value, and the two values are adjacent: 0x7f0400f5
     * and 0x7f0400f6.
     */
    public static final int[] attrGroup36 = new int[]{
            0x7f0400f5
    };

    public static final int[] attrGroup37 = new int[]{
            0x7f0400f6
    };

    /**
     * 13 values; 0x7f040039 at index 0 also starts attrGroup20 and also appears in attrGroup52 and
     * attrGroup84.
     */
    public static final int[] attrGroup38 = new int[]{
            0x7f040039, 0x7f04003a, 0x7f040042, 0x7f0400c1,
            0x7f0400ee, 0x7f0400ef, 0x7f04010c, 0x7f040114,
            0x7f040159, 0x7f040174, 0x7f04018e, 0x7f0401a3,
            0x7f040225
    };

    public static final int[] attrGroup39 = new int[]{
            0x7f04003c
    };

    public static final int[] attrGroup40 = new int[]{
            0x7f040131, 0x7f040147
    };

    /**
     * Six consecutive values, so index 5 holds 0x7f0400fb + 5, which is 0x7f040100.
     */
    public static final int[] attrGroup41 = new int[]{
            0x7f0400fb, 0x7f0400fc, 0x7f0400fd, 0x7f0400fe,
            0x7f0400ff, 0x7f040100
    };

    public static final int[] attrGroup42 = new int[]{
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400f9, 0x7f040101, 0x7f040102,
            0x7f040103, 0x7f04021a
    };

    /**
     * Its single value 0x01010109 is also index 0 of attrGroup44.
     */
    public static final int[] attrGroup43 = new int[]{
            0x01010109
    };

    public static final int[] attrGroup44 = new int[]{
            0x01010109, 0x01010200, 0x7f040104
    };

    public static final int[] attrGroup45 = new int[]{
            0x7f040021, 0x7f040022, 0x7f040065, 0x7f040066,
            0x7f04009a, 0x7f04009b, 0x7f040121, 0x7f040122,
            0x7f040124, 0x7f040125, 0x7f040126, 0x7f040162
    };

    /**
     * 12 values, all with the 0x0101 high half.
     */
    public static final int[] attrGroup46 = new int[]{
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
    };

    public static final int[] attrGroup47 = new int[]{
            0x010101a5, 0x01010514
    };

    public static final int[] attrGroup48 = new int[]{
            0x010100af, 0x010100c4, 0x01010126, 0x01010127,
            0x01010128, 0x7f0400b6, 0x7f0400b8, 0x7f04015a,
            0x7f0401a2
    };

    public static final int[] attrGroup49 = new int[]{
            0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
    };

    public static final int[] attrGroup50 = new int[]{
            0x010102ac, 0x010102ad
    };

    public static final int[] attrGroup51 = new int[]{
            0x7f04007f, 0x7f04011e, 0x7f04011f
    };

    /**
     * 16 values; the last two, 0x7f0401ba and 0x7f0401bb, make up the whole of attrGroup53.
     */
    public static final int[] attrGroup52 = new int[]{
            0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
            0x7f040039, 0x7f04003a, 0x7f0400ab, 0x7f040115,
            0x7f040117, 0x7f040118, 0x7f040119, 0x7f04011b,
            0x7f04011c, 0x7f04018e, 0x7f0401ba, 0x7f0401bb
    };

    public static final int[] attrGroup53 = new int[]{
            0x7f0401ba, 0x7f0401bb
    };

    /**
     * 32 values at indexes 0 to 31. Indexes 0 and 1 repeat attrGroup33, and 0x7f0401aa at index 16
     * recurs in attrGroup71.
     */
    public static final int[] attrGroup54 = new int[]{
            0x7f040046, 0x7f040047, 0x7f040070, 0x7f04007a,
            0x7f04007e, 0x7f04008d, 0x7f04008e, 0x7f040094,
            0x7f040095, 0x7f040097, 0x7f0400c0, 0x7f0400f8,
            0x7f040155, 0x7f040156, 0x7f040160, 0x7f040199,
            0x7f0401aa, 0x7f0401dd, 0x7f0401e2, 0x7f0401e3,
            0x7f0401e4, 0x7f0401e5, 0x7f0401e6, 0x7f0401e7,
            0x7f0401e8, 0x7f0401e9, 0x7f0401ea, 0x7f0401eb,
            0x7f0401f0, 0x7f0401f5, 0x7f0401f6, 0x7f0401fa
    };

    public static final int[] attrGroup55 = new int[]{
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
            0x010101df, 0x010101e0
    };

    /**
     * 23 values; 0x7f04000d at index 13 is the value missing from the run in attrGroup19.
     */
    public static final int[] attrGroup56 = new int[]{
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
            0x01010194, 0x010101de, 0x010101df, 0x010101e1,
            0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
            0x0101026f, 0x7f04000d, 0x7f04001f, 0x7f040020,
            0x7f04002d, 0x7f04009c, 0x7f04011b, 0x7f04011c,
            0x7f040161, 0x7f0401a1, 0x7f040216
    };

    public static final int[] attrGroup57 = new int[]{
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
            0x0101012f, 0x01010130, 0x01010131, 0x7f040173,
            0x7f0401bc
    };

    public static final int[] attrGroup58 = new int[]{
            0x010100d4, 0x010100dd, 0x0101011f, 0x7f0400c1,
            0x7f040107, 0x7f04012a, 0x7f04012b, 0x7f04012d,
            0x7f04012f, 0x7f040132, 0x7f040135, 0x7f04015b
    };

    /**
     * 16 consecutive values, so index i holds 0x7f040177 + i, and index 15 is 0x7f040186.
     */
    public static final int[] attrGroup59 = new int[]{
            0x7f040177, 0x7f040178, 0x7f040179, 0x7f04017a,
            0x7f04017b, 0x7f04017c, 0x7f04017d, 0x7f04017e,
            0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040182,
            0x7f040183, 0x7f040184, 0x7f040185, 0x7f040186
    };

    public static final int[] attrGroup60 = new int[]{
            0x01010176, 0x010102c9, 0x7f040163
    };

    public static final int[] attrGroup61 = new int[]{
            0x7f0401b3
    };

    public static final int[] attrGroup62 = new int[]{
            0x7f040164, 0x7f040167
    };

    public static final int[] attrGroup63 = new int[]{
            0x010100c4, 0x010100f1, 0x7f0400f0, 0x7f0400f1,
            0x7f0400f2, 0x7f0400f3, 0x7f0400f4, 0x7f04013a,
            0x7f04018d, 0x7f0401ac, 0x7f0401b2
    };

    /**
     * Nine values: one with the 0x0101 high half, then eight consecutive ones from 0x7f04018f to
     * 0x7f040196.
     */
    public static final int[] attrGroup64 = new int[]{
            0x0101011d, 0x7f04018f, 0x7f040190, 0x7f040191,
            0x7f040192, 0x7f040193, 0x7f040194, 0x7f040195,
            0x7f040196
    };

    public static final int[] attrGroup65 = new int[]{
            0x7f040128
    };

    public static final int[] attrGroup66 = new int[]{
            0x7f04003f
    };

    public static final int[] attrGroup67 = new int[]{
            0x010100da, 0x0101011f, 0x01010220, 0x01010264,
            0x7f040080, 0x7f040099, 0x7f0400b1, 0x7f040106,
            0x7f04011d, 0x7f040139, 0x7f040187, 0x7f040188,
            0x7f04019b, 0x7f04019c, 0x7f0401bd, 0x7f0401c2,
            0x7f040227
    };

    public static final int[] attrGroup68 = new int[]{
            0x7f040059, 0x7f040096, 0x7f040197
    };

    public static final int[] attrGroup69 = new int[]{
            0x7f0401a9
    };

    /**
     * Ten consecutive values, 0x7f04021b through 0x7f040224, so index 9 is 0x7f04021b + 9.
     */
    public static final int[] attrGroup70 = new int[]{
            0x7f04021b, 0x7f04021c, 0x7f04021d, 0x7f04021e,
            0x7f04021f, 0x7f040220, 0x7f040221, 0x7f040222,
            0x7f040223, 0x7f040224
    };

    public static final int[] attrGroup71 = new int[]{
            0x7f0401aa, 0x7f0401ab
    };

    public static final int[] attrGroup72 = new int[]{
            0x0101011f, 0x7f0400c1, 0x7f040157
    };

    /**
     * Five values; 0x7f040171 at index 4 also appears in attrGroup01 and attrGroup82.
     */
    public static final int[] attrGroup73 = new int[]{
            0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f040171
    };

    /**
     * Same contents as attrGroup09, but a separate array, so writing an element of one leaves the
     * other unchanged.
     */
    public static final int[] attrGroup74 = new int[]{
            0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };

    /**
     * Holds only 0x01010199, the value shared with attrGroup10 and attrGroup11.
     */
    public static final int[] attrGroup75 = new int[]{
            0x01010199
    };

    public static final int[] attrGroup76 = new int[]{
            0x01010124, 0x01010125, 0x01010142, 0x7f0401a4,
            0x7f0401b0, 0x7f0401c3, 0x7f0401c4, 0x7f0401c6,
            0x7f0401fe, 0x7f0401ff, 0x7f040200, 0x7f040217,
            0x7f040218, 0x7f040219
    };

    public static final int[] attrGroup77 = new int[]{
            0x01010002, 0x010100f2, 0x0101014f
    };

    /**
     * 25 values. The run from 0x7f0401c7 skips 0x7f0401dd, so index 21 holds 0x7f0401dc and index
     * 22 holds 0x7f0401de rather than 0x7f0401c7 + 22. 0x7f0401dd appears in attrGroup54.
     */
    public static final int[] attrGroup78 = new int[]{
            0x7f0401c7, 0x7f0401c8, 0x7f0401c9,
            0x7f0401ca, 0x7f0401cb, 0x7f0401cc,
            0x7f0401cd, 0x7f0401ce, 0x7f0401cf,
            0x7f0401d0, 0x7f0401d1, 0x7f0401d2,
            0x7f0401d3, 0x7f0401d4, 0x7f0401d5,
            0x7f0401d6, 0x7f0401d7, 0x7f0401d8,
            0x7f0401d9, 0x7f0401da, 0x7f0401db,
            0x7f0401dc, 0x7f0401de, 0x7f0401df,
            0x7f0401e0
    };

    public static final int[] attrGroup79 = new int[]{
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
            0x01010163, 0x01010164, 0x010103ac, 0x7f0400fa, 0x7f0401e1
    };

    /**
     * 28 values at indexes 0 to 27; 0x0101009a at index 0 also sits at index 4 of attrGroup79.
     */
    public static final int[] attrGroup80 = new int[]{
            0x0101009a, 0x01010150, 0x7f040048, 0x7f040049,
            0x7f04004a, 0x7f04004b, 0x7f04004c, 0x7f04004d,
            0x7f04004e, 0x7f04004f, 0x7f040050, 0x7f0400ac,
            0x7f0400ad, 0x7f0400ae, 0x7f0400af, 0x7f0400df,
            0x7f0400e0, 0x7f040109, 0x7f04010a, 0x7f04010b,
            0x7f04010f, 0x7f040110, 0x7f040111, 0x7f04016b,
            0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f
    };

    public static final int[] attrGroup81 = new int[]{
            0x01010034, 0x7f0400c2, 0x7f0400c3
    };

    /**
     * 29 values; 0x7f040206 at index 20 also appears in attrGroup01 and attrGroup27.
     */
    public static final int[] attrGroup82 = new int[]{
            0x010100af, 0x01010140, 0x7f040056, 0x7f040088,
            0x7f040089, 0x7f04009d, 0x7f04009e, 0x7f04009f,
            0x7f0400a0, 0x7f0400a1, 0x7f0400a2, 0x7f040153,
            0x7f040154, 0x7f040158, 0x7f04015d, 0x7f04015e,
            0x7f040171, 0x7f0401be, 0x7f0401bf, 0x7f0401c0,
            0x7f040206, 0x7f040208, 0x7f040209, 0x7f04020a,
            0x7f04020b, 0x7f04020c, 0x7f04020d, 0x7f04020e,
            0x7f04020f
    };

    public static final int[] attrGroup83 = new int[]{
            0x01010000, 0x010100da, 0x7f040165, 0x7f040166,
            0x7f0401fc
    };

    /**
     * Three values; indexes 1 and 2 repeat the first two values of attrGroup38.
     */
    public static final int[] attrGroup84 = new int[]{
            0x010100d4, 0x7f040039, 0x7f04003a
    };

    /**
     * The last array; 0x010100d0 at index 0 also appears in attrGroup10, attrGroup55 and
     * attrGroup56.
     */
    public static final int[] attrGroup85 = new int[]{
            0x010100d0, 0x010100f2, 0x010100f3
    };
}
