/*
 * Stores a growable sequence of bits packed 32 per int, least significant bit first within each
 * word, and size counts the bits appended so far. Bits are only appended: addAll and addBits grow
 * the backing array once, then call add for each bit. get reads any stored bit, and xor combines
 * two arrays of equal size in place.
 */
package bits;

import java.util.Arrays;

/**
 * 位数据存储
 */
public final class BitArray implements Cloneable
{
    private int[] words;
    private int size;

    public BitArray()
    {
        size = 0;
        words = new int[1];
    }

    /**
     * Grows to exactly (bits + 31) / 32 words, so 33 bits give 2 words. Because add calls this for
     * every bit, the array gains one word each time a 32-bit boundary is crossed.
     */
    private void ensureCapacity(int bits)
    {
        if(bits > words.length * 32)
        {
            int[] newWords = new int[(bits + 31) / 32];
            System.arraycopy(words, 0, newWords, 0, words.length);
            words = newWords;
        }
    }

    public final void add(boolean bit)
    {
        ensureCapacity(size + 1);
        if(bit)
            words[size / 32] |= 1 << (size & 31);
        size++;
    }

    public final void addAll(BitArray bitArray)
    {
        int otherSize = bitArray.size;
        ensureCapacity(size + otherSize);
        for(int i = 0; i < otherSize; i++)
            add(bitArray.get(i));
    }

    public final void addBits(int value, int numBits)
    {
        if(numBits < 0 || numBits > 32)
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        ensureCapacity(size + numBits);
        for(; numBits > 0; numBits--)
        {
            // Takes bits from position numBits - 1 down to 0, so the most significant comes first:
            // value 5 with numBits 3 appends 1, 0, 1, and numBits 0 appends nothing.
            add((value >> numBits - 1 & 1) == 1);
        }

    }

    public final Object clone()
    {
        return new BitArray(words.clone(), size);
    }

    public final boolean get(int index)
    {
        // Index 37 reads word 1, bit 5; the index is not checked against size.
        return (words[index / 32] & (1 << (index & 31))) != 0;
    }

    public final boolean equals(Object obj)
    {
        if(!(obj instanceof BitArray))
            return false;
        BitArray other = (BitArray)obj;
        return size == other.size && Arrays.equals(words, other.words);
    }

    public final int getSize()
    {
        return size;
    }

    public final int getByteSize()
    {
        return (size + 7) / 8;
    }

    public final void xor(BitArray other)
    {
        if(size != other.size)
            throw new IllegalArgumentException("Sizes don't match");
        for(int i = 0; i < words.length; i++)
            words[i] ^= other.words[i];

    }

    public final int hashCode()
    {
        return 31 * size + Arrays.hashCode(words);
    }

    public final String toString()
    {
        StringBuilder builder = new StringBuilder(size);
        for(int i = 0; i < size; i++)
        {
            if((i & 7) == 0)
                builder.append(' ');
            builder.append(get(i) ? 'X' : '.');
        }

        return builder.toString();
    }

    /**
     * Keeps the given array without copying it; clone passes in its own copy.
     */
    BitArray(int[] words, int size)
    {
        this.words = words;
        this.size = size;
    }
}
