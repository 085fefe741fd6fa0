/*
 * Holds int fields that count up from 0 in short runs, and int arrays whose elements are each
 * listed in ascending order; every field is public static and not final. The array fields hold
 * references, so replacing an array field or writing into one of its elements is seen by every
 * reader of that field.
 */
package app.resources;

public abstract class Styleable {

    /**
     * styleableA, styleableB and styleableC hold 6, 7 and 8 and stand outside the runs below that
     * start at 0.
     */
    public static int styleableA = 6;

    public static int styleableB = 7;

    public static int styleableC = 8;

    /**
     * With no initializer, Java sets styleableE to 0, and it begins the run 0, 1, 2 with
     * styleableF and styleableG; each later uninitialised field likewise starts a run at 0, for
     * example styleableN at 0 followed by styleableO to styleableR as 1 to 4.
     */
    public static int styleableE;

    public static int styleableF = 1;

    public static int styleableG = 2;

    public static int styleableI;

    public static int styleableJ = 1;

    public static int styleableN;

    public static int styleableO = 1;

    public static int styleableP = 2;

    public static int styleableQ = 3;

    public static int styleableR = 4;

    public static int styleableT;

    public static int styleableU = 1;

    public static int styleableV = 2;

    public static int styleableW = 3;

    public static int styleableY;

    public static int styleableZ = 1;

    public static int styleableA0 = 2;

    public static int styleableB0 = 3;

    public static int styleableE0;

    /**
     * styleableF45 holds 45 and sits between styleableE0 (0) and styleableF0 (1), so declaration
     * order here does not follow the numbers.
     */
    public static int styleableF45 = 45;

    public static int styleableF0 = 1;

    /**
     * styleableJ0 starts the longest run, from 0 up to styleableP6 at 6; styleableU0 then starts
     * another run, from 0 to styleableZ5 at 5.
     */
    public static int styleableJ0;

    public static int styleableK = 1;

    public static int styleableL = 2;

    public static int styleableM = 3;

    public static int styleableN4 = 4;

    public static int styleableO5 = 5;

    public static int styleableP6 = 6;

    public static int styleableU0;

    public static int styleableV1 = 1;

    public static int styleableW2 = 2;

    public static int styleableX3 = 3;

    public static int styleableY4 = 4;

    public static int styleableZ5 = 5;

    public static int[] styleableArrayA = {2130903291, 2130903427};

    /**
     * Where an array mixes magnitudes, as here with 16842931 first, the values below 2130000000
     * come before the rest, as the ascending order requires.
     */
    public static int[] styleableArrayB = {16842931, 2130903294, 2130903295, 2130903296, 2130903297, 2130903298,
            2130903299};

    public static int[] styleableArrayC = {2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208};

    public static int[] styleableArrayD = {16844082, 16844083, 16844095, 2130903201, 2130903209, 2130903210};

    /**
     * styleableArrayE has 51 elements forming the unbroken run 2130903213 to 2130903263, so an
     * element's value minus 2130903213 gives its position: attrSecond, 2130903223, sits at
     * position 10.
     */
    public static int[] styleableArrayE = {2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218,
            2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227,
            2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236,
            2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245,
            2130903246, 2130903247, 2130903248, 2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254,
            2130903255, 2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263};

    public static int[] styleableArrayG = {2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332,
            2130903333, 2130903334, 2130903335};

    /**
     * styleableArrayH has 64 elements with gaps, so positions cannot be computed from values;
     * attrFirst (2130903111) sits at position 11, attrThirteenth (2130903391) at 57 and
     * attrFourteenth (2130903403) at 62.
     */
    public static int[] styleableArrayH = {2130903099, 2130903101, 2130903102, 2130903103, 2130903104, 2130903105,
            2130903106, 2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903158, 2130903159, 2130903161,
            2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903188,
            2130903264, 2130903265, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903290,
            2130903337, 2130903338, 2130903339, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355,
            2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364,
            2130903365, 2130903366, 2130903367, 2130903368, 2130903389, 2130903390, 2130903391, 2130903393, 2130903394,
            2130903395, 2130903396, 2130903403, 2130903405};

    public static int[] styleableArrayI = {2130903082, 2130903083, 2130903085, 2130903177, 2130903178, 2130903179,
            2130903301};

    public static int[] styleableArrayQ = {16842948, 16842993, 2130903191, 2130903192, 2130903193, 2130903194,
            2130903195, 2130903293, 2130903387, 2130903419, 2130903425};

    public static int[] styleableArrayR = {2130903073, 2130903124, 2130903125, 2130903126, 2130903190, 2130903285,
            2130903409, 2130903410};

    /**
     * styleableArrayS has a single element, so only index 0 is valid.
     */
    public static int[] styleableArrayS = {2130903300};

    public static int[] styleableArrayT = {16842927, 16843028, 16843029, 2130903197, 2130903198, 2130903199,
            2130903200, 2130903271, 2130903483};

    public static int[] styleableArrayD2 = {16843583, 16843584, 2130903157};

    public static int[] styleableArrayH2 = {2130903325, 2130903392};

    public static int[] styleableArrayK = {2130903284, 2130903302};

    public static int[] styleableArrayL2 = {2130903131, 2130903196, 2130903268, 2130903347, 2130903348, 2130903349,
            2130903381, 2130903382, 2130903388, 2130903415, 2130903417, 2130903418, 2130903455, 2130903456, 2130903457,
            2130903458};

    public static int[] styleableArrayM2 = {2130903317, 2130903383, 2130903384, 2130903385, 2130903386};

    public static int[] styleableArrayS2 = {2130903399, 2130903400, 2130903401, 2130903402};

    public static int[] styleableArrayX = {16843073, 16843160, 16843746, 2130903303};

    public static int[] styleableArrayC0 = {2130903287, 2130903482};

    public static int[] styleableArrayD0 = {2130903145, 2130903324};
}
