/*
 * Moves a reader object from one of three internal states to a matching follow-up state, or
 * rejects it with an error built from stored text fragments. Method a takes a separate path for
 * readers of type h. For other readers it reads the cached field i, falls back to a.access$7000
 * when i is 0, and rewrites i in place. The static block fills MESSAGE_PARTS once at class load,
 * before a can use it, by XOR-ing each stored fragment and interning the result.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2
{

    b()
    {
    }

    /**
     * Works by mutating reader.i and returns nothing, so the caller sees the new state on its next
     * use of the reader.
     */
    public final void a(a reader)
    {
        if (reader instanceof h)
        {
            ((h)reader).o();
            return;
        }
        int peeked;
        // A 0 in i means nothing is cached yet, so the state is computed by the helper; any
        // nonzero value is reused as is.
        if (reader.i == 0)
        {
            peeked = a.access$7000(reader);
        } else
        {
            peeked = reader.i;
        }
        // Only 13, 12 and 14 are accepted, mapped to 9, 8 and 10 respectively; for example a
        // cached 12 leaves i as 8.
        if (peeked == 13)
        {
            reader.i = 9;
            return;
        }
        if (peeked == 12)
        {
            reader.i = 8;
            return;
        }
        if (peeked == 14)
        {
            reader.i = 10;
            return;
        } else
        {
            // Any other value ends here; the message interleaves the four fragments with four
            // values read from the reader.
            throw new IllegalStateException((new StringBuilder(MESSAGE_PARTS[2])).append(reader.f()).append(MESSAGE_PARTS[0]).append(a.access$7100(reader)).append(MESSAGE_PARTS[1]).append(reader.u()).append(MESSAGE_PARTS[3]).append(reader.q()).toString());
        }
    }

    private static final String[] MESSAGE_PARTS;

    // Decodes the fragments of the error message with a rotating XOR key.
    static 
    {
        String current[] = new String[4];
        String encoded = "";
        // step drives a small state machine: starting at -1 it stores into slot 0, then slots 1, 2
        // and 3, and it publishes the array only after the fourth store.
        int step = -1;
        String parts[] = current;
        int index = 0;
outer:
        do
        {
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos;
            boolean decoded;
            if (length <= 1)
            {
                pos = 0;
                decoded = false;
            } else
            {
                pos = 0;
                decoded = true;
            }
            do
            {
                if (!decoded)
                {
                    int keyIndex = pos;
                    char buffer[] = chars;
                    do
                    {
                        char c = buffer[pos];
                        int key;
                        // The key cycles with period five over the character position, so position
                        // 7 uses the same key as position 2 (7 % 5 == 2).
                        switch (keyIndex % 5)
                        {
                        case 0:
                            key = 27;
                            break;

                        case 1:
                            key = 32;
                            break;

                        case 2:
                            key = 76;
                            break;

                        case 3:
                            key = 35;
                            break;

                        default:
                            key = 44;
                            break;
                        }
                        buffer[pos] = (char)(key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0)
                        {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    } while (true);
                    decoded = true;
                    continue;
                }
                // Reached once pos has passed the last character, meaning each character has been
                // XOR-ed exactly once.
                if (length <= pos)
                {
                    String value = (new String(chars)).intern();
                    switch (step)
                    {
                    case 0:
                        current[index] = value;
                        encoded = "";
                        index = 2;
                        current = parts;
                        step = 1;
                        continue outer;

                    case 1:
                        current[index] = value;
                        index = 3;
                        current = parts;
                        encoded = "";
                        step = 2;
                        continue outer;

                    case 2:
                        current[index] = value;
                        MESSAGE_PARTS = parts;
                        break outer;

                    default:
                        current[index] = value;
                        encoded = "";
                        index = 1;
                        current = parts;
                        step = 0;
                        continue outer;
                    }
                }
                decoded = false;
            } while (true);
        } while (true);
    }
}
