package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical list of rows where each row holds one or more alternative labels. Only the label at
 * optionIndex for that row is drawn, and the left and right actions cycle through the
 * alternatives.
 */
public class SelectList extends Component {

    public BitmapFont font;
    public TextBox textBox;
    
    public boolean showCursor = true;    /**Indica si se desea o no mostrar el cursor/resaltar el elemento seleccionado*/    
    public boolean showImage = false;   /**Indica si se dibujará (o no) una imagen a la izquierda del elemento seleccionado en el menú*/    
    /** Indica si el color del elemento seleccionado en el menú es opaco(true) o transparente(false)*/
    public boolean selectedOpaque = true;    
    public int cursorColor;    /**Indica el color del cursor/resalte*/    
    public Image image;    /** Indica la imagen que se deberá dibujar*/    
    public int imageX;    /** Indica la coordenada X para la ubicación de la imagen que se desea dibujar*/    
    /** Indica la coordenada Y para la ubicación de la imagen que se desea dibujar*/
    public int imageY;  

    public int unselectedFillColor = 0xffffff;
    public boolean fillUnselected = false;
    public boolean centerText;

    /**Indica el modo de scroll que controla la navegación del menú*/
    public int scrollMode;
    /**
     * The row currently highlighted. It indexes items, itemIds, rowEnabled and optionIndex alike.
     */
    public int selectedIndex;
    /**
     * This is the first row drawn when scrollMode is not 2. Mode 2 ignores it while drawing and
     * centres on selectedIndex instead.
     */
    public int topIndex;

    public int margin = 4;

    /**Referencia a los elementos que conforman el menú*/
    public String[][] items;
    /**
     * The label shown for each row; every row starts at 0.
     */
    public int[] optionIndex;
    public boolean[][] optionEnabled;
    public int[] itemIds;
    public boolean[] rowEnabled;

    public int visibleRows;
    public boolean showArrows;
    public int normalColor;
    public int disabledColor;
    public int selectedColor;
    public int arrowInset;

    public int scrollSoundId;
    public int selectSoundId;
    public int acceptSoundId;


    public SelectList(String[][] labels, int[] ids, BitmapFont font, TextBox layout, 
                      int screenX, int screenY, int width, int height, 
                      boolean centerText, int scrollMode, 
                      int normalColor, int disabledColor, int selectedColor) 
    {
        super(screenX, screenY, width, height);

        init(labels.length, labels, ids, font, layout, 
             centerText, scrollMode, 
             normalColor, disabledColor, selectedColor, 
             false, 0);
    }


    public SelectList(int rows, String[][] labels, int[] ids, BitmapFont font, TextBox layout, 
                      int screenX, int screenY, int width, int height, 
                      boolean centerText, int scrollMode, 
                      int normalColor, int disabledColor, int selectedColor) 
    {
        super(screenX, screenY, width, height);
        init(rows, labels, ids, font, layout, centerText, scrollMode, 
             normalColor, disabledColor, selectedColor, 
             false, 0);
    }

    /**
     * rows may be smaller than labels.length, and then only the first rows entries are used. ids
     * must have at least rows entries, because lookups index it up to items.length - 1.
     */
    private void init(int rows, String[][] labels, int[] ids, BitmapFont font, TextBox layout, 
                      boolean centerText, int scrollMode, 
                      int normalColor, int disabledColor, int selectedColor, 
                      boolean fillUnselected, int unselectedFillColor)
    {
        /** Inicializar atributos*/
        this.font = font;
        textBox = layout;
        this.centerText = centerText;
        this.scrollMode = scrollMode;

        this.arrowInset = 0;
        this.normalColor = normalColor;
        this.disabledColor = disabledColor;
        this.selectedColor = selectedColor;

        topIndex = 0;
        selectedIndex = 0;
        cursorColor = 0xffaaaaff;


        /** Colocar todas las etiquetas*/
        items = new String[rows][];
        for (int r = 0; r < rows; r++)
        {
            // Each row array is copied, so later writes to the caller's rows do not reach the
            // list. The strings themselves are shared.
            items[r] = new String[labels[r].length];
            System.arraycopy(labels[r], 0, items[r], 0, labels[r].length);
        }

        /** Colocar los IDs de las opciones*/
        itemIds = ids;
        optionIndex = new int[rows];
        optionEnabled = new boolean[rows][];
        rowEnabled = new boolean[rows];

        /** Inicialización predeterminada 1:1*/
        for (int r = 0; r < rows; r++)
        {
            // Every row and every option starts enabled. Entries are disabled by writing
            // rowEnabled and optionEnabled afterwards.
            rowEnabled[r] = true;
            optionEnabled[r] = new boolean[labels[r].length];
            for (int o = 0; o < labels[r].length; o++)
            {
                optionEnabled[r][o] = true;
            }
        }


        /** Definir el color de relleno de los elementos no seleccionados*/
        if(fillUnselected)
        {
            this.fillUnselected = true;
            this.unselectedFillColor = unselectedFillColor;
        }

        // How many rows show at once depends on the component height, not on the number of rows.
        // Painting and scrolling both rely on this value.
        visibleRows = TextBox.maxLines(font, height, margin);

        scrollSoundId = -1;
        selectSoundId = -1;
        acceptSoundId = -1;
    }

    /**
     * Linear search that returns the row index for id, or -1 if no row has it. With duplicate ids
     * the first row wins.
     */
    public final int indexOfId(int id)
    {
        int size = items.length;
        for(int i = 0; i < size; i++)
        {
            if(itemIds[i] == id)
            {
                return i;
            }
        }

        return -1;
    }

     /**
      * Moves the selection by replaying down steps from the top, so disabled rows are skipped as
      * the user would skip them and topIndex ends up scrolled to match. Each step plays the scroll
      * sound. Returns false if the id is absent or cannot be reached, leaving the selection where
      * the last step stopped.
      */
     public final boolean selectById(int id)
    {
        int size = items.length;
        selectedIndex = 0;
        topIndex = 0;
        // At most items.length steps, enough to visit every row once even in wrapping modes.
        for(int i = 0; i < size && itemIds[selectedIndex] != id; i++)
        {
            handleAction(-20);
        }

        return (itemIds[selectedIndex] == id);
    }

    public final int selectedId()
    {
        return itemIds[selectedIndex];
    }

    public final void setCursor(boolean show, int color)
    {
        showCursor = show;
        cursorColor = color;
    }
    
    
     /** Dibuja los elementos de la lista */
    public final void paint(Graphics g)
    {
        if (!enabled)
            return;

        if(items == null || items.length < 1)
        {
            return;
        }
        
        /** Variables auxiliares*/
        int numItems = items.length;
        int lineHeight = font.lineHeight + margin;
        int x = left; 
        
        if (centerText)
            x += width >> 1;

        
        /** Configurar el tipo de fuente para el menú*/
        BitmapFont f = font;
        // In mode 2 the selected row is drawn at line half; with 5 visible rows it lands on the
        // third line.
        int half = visibleRows >> 1;

        for (int i = 0; i < visibleRows; i++)
        {
            /** Asigna el color base*/
            f.color = normalColor;

            /** Se procedre a cargar cada elemento*/
            int index;
            // Modo circular: el elemento seleccionado queda al centro
            if (scrollMode == 2)
            {
                // Wraps around the ends. For example, with 8 items, 5 visible rows and
                // selectedIndex 1, the lines show rows 7, 0, 1, 2, 3.
                index = i - half + selectedIndex;
                if (index < 0)
                    index = numItems + index % numItems;
                if (index >= numItems)
                    index %= numItems;
            }
            else
                index = i + topIndex;

            // Needed in the non-circular modes when fewer rows remain below topIndex than
            // visibleRows.
            if (index < items.length)
            {
                // Only the selected row can get a nonzero value here, and only when selectedOpaque
                // is set. The value is passed to the text box unchanged.
                int renderColor = 0x00000000;

                if (index == selectedIndex)
                {
                    f.color = selectedColor;
                    if (selectedOpaque)
                        renderColor = 0x1000000;
                    if (showCursor)
                    {
                        g.setColor(cursorColor);
                        // The band starts half a margin above the text and is one line plus margin
                        // tall. With margin 4 it starts 2 pixels higher, so the gap is split
                        // around the text.
                        g.fillRect(left, top + lineHeight * i - (margin >> 1), width, lineHeight);
                    }

                    if (showImage)
                    {
                        g.drawImage(image, left + imageX, top + lineHeight * i + imageY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if (fillUnselected)
                {
                    g.setColor(unselectedFillColor);
                    g.fillRect(left, top + lineHeight * i - (margin >> 1), width, lineHeight);
                }

                // Resets a negative optionIndex written from outside. An index at or past the row
                // length is not corrected here.
                if (optionIndex[index] < 0)
                    optionIndex[index] = 0;

                if (rowEnabled[index])
                {
                    if (centerText)
                        textBox.drawCentered(g, f, items[index][ optionIndex[index]], x, top + lineHeight * i, renderColor);
                    else
                        textBox.draw(g, f, items[index][ optionIndex[index]], x, top + lineHeight * i, renderColor);

                    // Side arrows mark rows with alternatives and are drawn only for enabled rows.
                    // They sit twice the margin outside the list, pulled inward by arrowInset.
                    if(items[index].length > 1)
                    {
                        drawArrow(g, -21, left - (margin << 1) + arrowInset, top + lineHeight * i + (font.lineHeight >> 1));
                        drawArrow(g, -22, left + width + (margin << 1) - arrowInset, top + lineHeight * i + (font.lineHeight >> 1));
                    }
                }
                else
                {
                    // Disabled rows keep their current label but are drawn in disabledColor, which
                    // overrides the selected colour even on the selected row.
                    f.color = disabledColor;

                    if (centerText)
                        textBox.drawCentered(g, f, items[index][ optionIndex[index]], x, top + lineHeight * i, renderColor);
                    else
                        textBox.draw(g, f, items[index][ optionIndex[index]], x, top + lineHeight * i, renderColor);
                }
            }
        }

        // The font object is shared, so its colour is restored after drawing.
        f.color = normalColor;

        // When every row fits, scrolling is reset so the list shows from the first row.
        if (visibleRows >= numItems)
            topIndex = 0;
        else
        {
            if (showArrows)
            {
                // In mode 0 the up and down arrows appear only when more rows exist beyond that
                // edge. Other modes wrap, so both arrows always show.
                if (scrollMode != 0 || topIndex > 0)
                    drawArrow(g, -23, left + (width >> 1), top - (margin << 1));

                if (scrollMode != 0 || topIndex + visibleRows < numItems)
                    drawArrow(g, -20, left + (width >> 1), top + lineHeight * (visibleRows - 1) + font.lineHeight + (margin << 1));
            }
        }

        // The outline around the whole list is drawn only together with the unselected fill.
        if(fillUnselected)
        {
            g.setColor(0, 0, 0);
            g.drawRect(left, top - (margin >> 1), width, lineHeight * visibleRows);
        }
    }

    /**Controlar la comunicación entre el usuario y la aplicación por medio de las teclas despignadas*/
    public final int handleAction(int action)
    {
        // Action codes are -20 down, -23 up, -21 and -22 for the previous and next option, and -24
        // or -1 to accept. The method returns -5 or -4 after an option change, -3 after moving, -2
        // when mode 0 hits an end, the row id on accept, and -1 otherwise. Ids in -5..-1 cannot be
        // told apart from these results.
        int aux;

        int length = items.length;
        // This is read before the switch, so items must be non-empty and selectedIndex valid even
        // for actions that don't use it.
        int optionLength = items[selectedIndex].length;

        switch (action)
        {
            // Derecha: siguiente opción del elemento
            case -22:
                if(optionLength <= 1)
                {
                    return -1;
                }
                // aux caps the search at optionLength + 1 steps so a row with every option
                // disabled cannot loop forever. In that case the loop ends on a disabled option.
                aux = 0;
                do
                {
                    optionIndex[selectedIndex]++;
                    if (optionIndex[selectedIndex] >= optionLength)
                        optionIndex[selectedIndex] = 0;

                    aux++;
                }
                while (!optionEnabled[selectedIndex][optionIndex[selectedIndex]] && aux <= optionLength);

                screen.requestSound(selectSoundId, 1);
                return -5;

            // Izquierda: opción anterior del elemento
            case -21:
                if(optionLength <= 1)
                {
                    return -1;
                }
                aux = 0;
                do
                {
                    optionIndex[selectedIndex]--;
                    if (optionIndex[selectedIndex] < 0)
                        optionIndex[selectedIndex] = optionLength - 1;

                    aux++;
                }
                while (!optionEnabled[selectedIndex][optionIndex[selectedIndex]] && aux <= optionLength);

                screen.requestSound(selectSoundId, 1);
                return -4;

            // Arriba
            case -23:
                aux = 0;
                do
                {
                    selectedIndex--;
                    if (selectedIndex < 0)
                    {
                        // Mode 0 stays on the row it started from, aux rows below, with no sound.
                        // Other modes wrap to the last row and scroll so the last page is shown.
                        if (scrollMode == 0)
                        {
                            selectedIndex = aux;
                            topIndex = 0;
                            return -2;
                        }
                        selectedIndex = length - 1;
                        // For example, 10 rows with 4 visible gives topIndex 6, which shows rows 6
                        // to 9.
                        topIndex = length - visibleRows;

                        if (topIndex < 0)
                            topIndex = 0;
                    }
                    aux++;
                }
                while (!rowEnabled[selectedIndex] && aux <= length);

                if(selectedIndex < topIndex)
                topIndex = selectedIndex;

                screen.requestSound(scrollSoundId, 1);
                return -3;

            // Abajo
            case -20:
                aux = 0;
                do
                {
                    selectedIndex++;
                    if (selectedIndex >= length)
                    {
                        // Mode 0 stays on the row it started from, aux rows above the last,
                        // without sound, and leaves topIndex unchanged.
                        if (scrollMode == 0)
                        {
                            selectedIndex = length - 1 - aux;
                            return -2;
                        }
                        selectedIndex = 0;
                        topIndex = 0;
                    }
                    aux++;
                }
                while (!rowEnabled[selectedIndex] && aux <= length);

                // A selection below the view is kept on the last visible line; 4 visible rows and
                // selectedIndex 6 give topIndex 3.
                if (selectedIndex >= topIndex + visibleRows)
                    topIndex = selectedIndex - visibleRows + 1;

                screen.requestSound(scrollSoundId, 1);
                return -3;

            // Aceptar: regresa el id del elemento seleccionado
            case -24:
            case -1:
                screen.requestSound(acceptSoundId, 1);
                return itemIds[selectedIndex];

            // These codes only play the error sound and then return -1.
            case -3:
            case -2:
                screen.requestSound(errorSoundId, 1);
                break;

            // These key codes are consumed without effect, the same as any unlisted action.
            case 34:
                return -1;

            case 36:
                return -1;

            case 37:
                return -1;

            case 38:
                return -1;

            case 40:
                return -1;

        }

        return -1;
    }
}
