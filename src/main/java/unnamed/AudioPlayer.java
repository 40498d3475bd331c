package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sounds through MMAPI players in one of two modes. Single-player mode creates one realized
 * Player per sound at load time and indexes players by sound number. Multi-player mode only
 * records each sound at load time, then creates players on demand in a fixed pool of playerCount
 * slots and recycles the oldest.
 */
public class AudioPlayer implements Runnable, PlayerListener 
{
    
    public boolean available;   /**Indica si (false) no existe el archivo de audio buscado*/
    public boolean blocking = false; /** Indica si (true) el audio se reproduce en un hilo aparte */
    public Player[] players;    /**Elementos básicos N los cuáles se guargan los elementos compatibles con el dispositivo*/
    
    
    /**
     * Indica el tipo de reproductor que se utilizará:
     * <p>True: Se podrá cargar más de un audio a la vez (sonidos alternos)
     * <p> False: Solo se poderá reproducir un audio
     */
    public boolean multiPlayer;
    
    public String[] supportedTypes;       /**Tipos de audio compatibles con el dispositivo*/
    /**
     * The sound number held by each pool slot, -1 while unused. Slots fill from index 0.
     */
    public int[] slotSoundIds;       /**Slot del reproductor en el cuál se ubico el audio*/
    
    public InputStream currentStream;
    public Thread worker;                /**Hilo de ejecución para reproducir el audio requerido*/
    
    private String[] sourceNames; /**Nombre del archivo de audio requerido*/
    private int nextSlot;         /**Entrada del siguiente archivo de audio a guardar*/
    private int queueCount;       /**Número de audios registrados*/
    private int currentSlot;      /**Slot actual en donde el audio fue cargado*/
    private int oldestSlot;       /**Slot del audio guardado más antiguo*/

    private int[] queuedGroups;        /**Grupo de recursos de cada uno de los archivos guardados*/
    private int[] queuedResources;
    private String[] queuedTypes;        /**Tipos de audio de los archivos cargados*/

     /** Indica si se debe de estar reproduciendo el último audio requerido*/
    private boolean pendingPlay;
    
    private int requestedSound;   /** Audio actualmente reproduciendo */
    private int requestedVolume;  /** Volumen del audio requerido*/
    private int requestedLoops;   /** Información acerca de los loops del audio actualmente reproduciendo*/

    private int currentSound;   /**Número de sonido actual*/
    
    private long lastStartTime; /**Último tiempo de inicio de un audio*/
    private long duration;   /**Duración del último archivo de audio*/
 
    private boolean playing;    /**Indica si hay un archivo actualmente en reproducción*/
    private Object lock;    /**Bloqueo para el acceso a recursos del dispositivo*/

    /**
     * Constructor principal del reproductor
     * @param bloq Indica si se debe de bloquear (o no) el recurso (audio)
     * @param sndCnt Número de audios disponibles
     * @param multiPlay Modo reproductor
     * @param playerCount Número de reproductores
     */
    public AudioPlayer(boolean bloq, int sndCnt, boolean multiPlay, int playerCount)
    {   
        // sndCnt bounds how many sounds can be loaded and therefore the valid sound numbers for
        // playSound.
        lastStartTime = -1;
        duration = 0;
        
        pendingPlay = false;
        lock = new Object();
        requestedSound = 0;
        requestedVolume = 0;
        requestedLoops = 0;
        playing = false;
        currentSound = -1;
        multiPlayer = multiPlay;
        
        sourceNames = new String[sndCnt];
        
        /** El primer archivo cargado deberá de reproducirse primero*/
        nextSlot = 0;
        
        /** Asignar el número de reproductores*/
        if (multiPlayer)
        {
            players = new Player[playerCount];
            slotSoundIds = new int[playerCount];
            queuedGroups = new int[sndCnt];
            queuedResources = new int[sndCnt];
            queuedTypes = new String[sndCnt];
            queueCount = 0;
            currentSlot = 0;
            oldestSlot = 0;

            /** Marcar todos los slots como vacíos*/
            for (int i = 0; i < playerCount; i++)
                slotSoundIds[i] = -1;
        }
        else
            players = new Player[sndCnt];

        blocking = bloq;
        available = true;

        // Both the protocol list and the content-type list must be non-empty. Only the content
        // types are kept, for matching in createPlayer. When either list is empty, players and
        // sourceNames are null afterwards.
        supportedTypes = Manager.getSupportedProtocols(null);
        if (supportedTypes.length == 0)
            available = false;

        supportedTypes = Manager.getSupportedContentTypes(null);
        if (supportedTypes.length == 0)
            available = false;

        if (!available)
        {
            players = null;
            sourceNames = null;
        }
    }
    
    /**
     * Returns the sound number to pass to playSound, or -1 if no supported type or player was
     * found. A group of -1 loads the resource by name from the jar; otherwise the data comes from
     * ResourceLoader with that group and resource.
     */
    public final int loadSound(int group, int resource, String name)
    {
        return createPlayer(name, -1, 0, group, resource);
    }

    /**
     * Función encargada de crear el reproductor y cargar el recurso de audio
     * @param name Nombre del recurso de audio
     * @param type Clasificación del tipo de audio
     * @param index Index de carga
     * @param group Grupo del recurso de audio
     * @param resource Índice del recurso de audio en su grupo
     * @return El slot en el cuál fue cargado el recurso.
     */
    private int createPlayer(String name, int type, int index, int group, int resource)
    {
        String typeString = "";

        
        //Determinar el tipo de protocolo para realizar la primera petición
        if (type == -1)
        {
            
            //AMR
            if (name.endsWith(".amr"))
            {
                // The first attempt (index 0) uses the standard MIME type and the retry (index 1)
                // uses the x- variant, for example audio/wav and then audio/x-wav.
                if (index == 0)
                    typeString = "audio/amr";
                else
                    typeString = "audio/x-amr";
            } 
            
            //WAV
            else if (name.endsWith(".wav"))
            {
                if (index == 0)
                    typeString = "audio/wav";
                else
                    typeString = "audio/x-wav";
            } 
            
            //MIDI
            else if (name.endsWith(".mid"))
            {
                if (index == 0)
                    typeString = "audio/midi";
                else
                    typeString = "audio/x-midi";
            }
        } 
        
        //Asignar el tipo de protocolo para las peticiones subsecuentes
        else
        {
            switch (type)
            {
                case 0:
                    typeString = "audio/midi";
                    break;

                case 1:
                    typeString = "audio/amr";
                    break;
                    
                //Error
                default:
                    return -1;

            }
        }

        // available doubles as a found flag, so after each load it reflects only whether that load
        // matched a supported type.
        available = false;

        //Si no se tiene un protocolo compatible, se deberá de hacer una nueva petición con protocolos diferentes
        for (int i = 0; i < supportedTypes.length && !available; i++)
        {
            // Prefix match; the device's full content-type string is adopted in place of the short
            // one.
            if (supportedTypes[i] != null && supportedTypes[i].startsWith(typeString))
            {
                available = true;
                typeString = supportedTypes[i];
            }
        }

        //Si el protocolo (index:0) no se encuentra disponible, avisar a la función
        if (!available)
        {
            // There is only one retry, because index 1 never recurses again.
            if (index == 0)
                return createPlayer(name, type, 1, group, resource);
            
            return -1;
        }

        
        try
        {
            //Agregar los tipos de audio para su información
            if (multiPlayer)
            {
                // Multi-player mode only records the request; the player is built in run on first
                // play, and the queue position becomes the sound number. Loads beyond sndCnt
                // entries throw here and end up returning -1.
                queuedGroups[queueCount] = group;
                queuedResources[queueCount] = resource;
                queuedTypes[queueCount] = typeString;
                sourceNames[queueCount] = name;
                return queueCount++;
            }

            // In single-player mode the slot equals the sound number, since slots are handed out
            // in load order. A failed load leaves nextSlot unchanged, so the next load reuses the
            // slot.
            sourceNames[nextSlot] = name;
            
            //Si no se indicó un id, buscarlo en el Jar
            if (group == -1)
            {
                currentStream = this.getClass().getResourceAsStream(sourceNames[nextSlot]);
            }
            
            //O también obtenerlo del Resource Loader
            else
            {
                currentStream = ResourceLoader.openStream(group, resource);
            }

            players[nextSlot] = Manager.createPlayer(currentStream, typeString);
            players[nextSlot].realize();
            players[nextSlot].addPlayerListener(this);
            
            return nextSlot++;

            
        }
        catch (Exception e)
        {
            
            //Si ninguno de los protocolos pudo crear el reproductor de audio.
            if (index == 0)
            {
                // A failure with the standard type is retried once with the x- type.
                return createPlayer(name, type, 1, group, resource);
            }

            return -1;
        }
        finally
        {
            
            //Activar el Garbage Collector para liberar recursos
            try
            {
                // This runs after every attempt, including each nested retry.
                System.gc();
            }
            catch(Exception ex) {}
        }
    }
   
    /**
     * Reiniciar o detener el recurso de audio
     */
    public final void stopAll()
    {
        // Players are stopped and deallocated but not closed, so they can be prefetched and
        // started again. Any exception ends the loop silently.
        try
        {
            for (int i = 0; i < players.length; i++)
            {
                //Rititear el audio y deallocate
                if (players[i] != null && players[i].getState() != Player.CLOSED)
                {

                    players[i].stop();
                    players[i].deallocate();
                }
            }
        }
        catch(Exception e) {}
    }

    /**
     * Comenzar (o continuar) reproduciendo el recurso de audio
     * @param sndId Id del recurso de audio
     * @param loops Cuantas veces se debe de repetir el audio
     * @return true si se inició la reproducción
     */
    public final boolean playSound(int sndId, int loops)
    {
        return startSound(sndId, BaseCanvas.soundLevel, blocking, loops);
    }

    /**
     * Antes de encargarse de inicializar la reproducción del audio primero se cerciora que todos los errores permitieran la reproducción
     * @param sndId Id del recurso de audio
     * @param volume Volumen al que deberá de reproducir el audio
     * @param blocking  Indica si se debe de bloquear el reproductor
     * @param loops Indica cuantas veces se debe de repetir, en caso de ser máyor a 0
     * @return true si se inició la reproducción
     */
    private boolean startSound(int sndId, int volume, boolean blocking, int loops)
    {
        //Si el archivo no se encuentra disponible o excede el tamaño del arreglo de nombres,
        if (sndId == -1 || sndId >= sourceNames.length)
        {
            return false;
        }

        //Si el audio anterior ya debió terminar, detenerlo y reproducir el nuevo al recibir el evento
        if (playing && System.currentTimeMillis() - lastStartTime > duration / 1000 + 1000)
        {
            pendingPlay = true;

            requestedSound = sndId;
            requestedLoops = loops;
            requestedVolume = volume;

            stopAll();

            return false;
        }

        requestedSound = sndId;
        requestedLoops = loops;
        requestedVolume = volume;

        if (blocking)
        {
            // The worker runs the play while this thread waits at most 40 ms for its notify. If
            // the notify comes before the wait starts, the wait just times out.
            worker = new Thread(this);
            worker.start();
            Thread.yield();            

            try
            {
                synchronized (lock)
                {
                    
                    //Detener la aplicación por 40 milisegundos
                    lock.wait(40);
                }
            }
            
            //Excepción
            catch (InterruptedException e) {}
        }
        
        //Sino, reproducir en el hilo actual
        else
        {
            run();
            // run leaves playing false when the player could not be created or started.
            return playing;
        }
        
        return true;
    }

    /**
     * Reproducir el audio requerido
     */
    public final synchronized void run()
    {
        //Liberar el recurso si el bloqueo se encontraba activado
        if (blocking)
            synchronized (lock)
            {
                // Wakes the caller in startSound before the player is loaded or started.
                lock.notify();
            }

        //Si el audio actual se encuentra en reproducción y es el mismo que se requiere, regresar
        if (playing && requestedSound == currentSound)
        {
            // A repeat request for the sound already playing is ignored, so new loops or volume
            // are not applied.
            return;
        }

        try
        {
            //Cargar el audio requerido
            if (multiPlayer)
            {
                //Encontrar en que slot se encuentra el recurso de audio
                int i = 0;
                for (i = 0; i < slotSoundIds.length; i++)
                {
                    // Slots fill in order, so the first empty entry means no later slot holds a
                    // sound.
                    if (slotSoundIds[i] < 0)
                        break;

                    //si ya se encuentra la lista de audio cargada, prender y regresar
                    if (slotSoundIds[i] == requestedSound)
                    {
                        if (players[i] == null)
                            return;

                        if (currentSound != requestedSound)
                        {
                            //pause the old player and reset it
                            // The previous player, if its slot holds one, is deallocated before
                            // the cached one is prefetched.
                            if (players[currentSlot] != null)
                            {
                                players[currentSlot].stop();
                                players[currentSlot].deallocate();
                            }

                            //setup and start the already buffering player
                            players[i].prefetch();
                            currentSound = requestedSound;
                            currentSlot = i;
                        }

                        //Activar el nivel de audio
                        ((VolumeControl) ((Controllable) players[i]).getControl("VolumeControl")).setLevel(20 * requestedVolume);

                        //comenzar a reproducir el audio con el volumen especificado
                        lastStartTime = System.currentTimeMillis();
                        players[i].start();
                        // The level set just before is 20 times requestedVolume, so 5 gives 100,
                        // the VolumeControl maximum.
                        playing = true;
                        return;
                    }
                }

                //Pausar el reproductor actual
                if (players[currentSlot] != null)
                {
                    if (players[currentSlot].getState() == Player.STARTED)
                        players[currentSlot].stop();

                    if (players[currentSlot].getState() == Player.PREFETCHED)
                        players[currentSlot].deallocate();
                }

                //Escojer un slot en donde cargar el siguiente audio
                if (nextSlot < players.length)
                {
                    // Fresh slots are used while nextSlot < players.length. After that, slots
                    // are recycled starting from oldestSlot 0.
                    currentSlot = nextSlot;
                    nextSlot++;
                } 
                
                //Sino, sobrescribir el audio más antiguo
                else
                {
                    //Dellocate the oldest player (using array as circular queue)
                    if (players[oldestSlot] != null && (players[oldestSlot].getState() != Player.CLOSED || players[oldestSlot].getState() != Player.UNREALIZED))
                    {
                        if (players[oldestSlot].getState() == Player.STARTED)
                            players[oldestSlot].stop();
                        players[oldestSlot].deallocate();
                        // The evicted player is closed and its slot cleared; its sound number
                        // stays in slotSoundIds until overwritten below.
                        players[oldestSlot].close();
                    }
                    players[oldestSlot] = null;
                    System.gc();


                    currentSlot = oldestSlot;

                    //Set the next element in the round-robin
                    oldestSlot++;
                    // oldestSlot advances round-robin over all players.length slots.
                    if (oldestSlot >= players.length)
                        oldestSlot = 0;
                }

                //Load the bytes if requested format else using a filename                
                if (queuedGroups[requestedSound] < 0)
                {
                    // A negative stored group means the sound is read from the jar by name.
                    currentStream = this.getClass().getResourceAsStream(sourceNames[requestedSound]);                    
                }
                else
                {
                    currentStream = ResourceLoader.openStream(queuedGroups[requestedSound], queuedResources[requestedSound]);
                    
                }

                // Multi-player mode never sets a loop count or measures duration, so
                // requestedLoops has no effect here and the stall check allows 1000 ms.
                players[currentSlot] = Manager.createPlayer(currentStream, queuedTypes[requestedSound]);

                
                //setup and start new player in the correct slot
                players[currentSlot].addPlayerListener(this);
                players[currentSlot].realize();
                players[currentSlot].prefetch();
                currentSound = requestedSound;
                // Recording the slot's sound lets a later request for it reuse this player without
                // reloading.
                slotSoundIds[currentSlot] = requestedSound;

                //Activar el nivel de audio
                ((VolumeControl) ((Controllable) players[currentSlot]).getControl("VolumeControl")).setLevel(20 * requestedVolume);

                //Comenzar a reproducir el audio con el volumen especificado
                lastStartTime = System.currentTimeMillis();
                players[currentSlot].start();
                playing = true;
                return;
            }

            // In single-player mode, players is indexed directly by sound number.
            if (currentSound != requestedSound)
            {
                if (currentSound != -1)
                {                    
                    players[currentSound].stop();
                    players[currentSound].deallocate();
                    if (players[requestedSound].getState() != Player.REALIZED)
                    {
                        players[requestedSound].realize();
                    }
                }

                players[requestedSound].prefetch();
                currentSound = requestedSound;
            }

            //Establecer cuantas veces se deberá de repetir el audio y establecer el volumen
            players[requestedSound].setLoopCount(requestedLoops);
            ((VolumeControl) ((Controllable) players[requestedSound]).getControl("VolumeControl")).setLevel(20 * requestedVolume);

            //Determinar cual fue o es la duración del audio actual
            duration = players[requestedSound].getDuration();
            // Start time and duration feed the stalled-player check in startSound. getDuration may
            // return TIME_UNKNOWN, which is -1.
            lastStartTime = System.currentTimeMillis();
            players[requestedSound].start();
            playing = true;            
        }
        catch (Throwable t)
        {
            // Any failure, including a loop count of 0 (setLoopCount accepts -1 for endless or a
            // positive count), leaves playing false, and nothing is rethrown.
            playing = false;
        }
    }

    /**
     * Atiende los eventos del reproductor que indican que el audio terminó:
     * <ul>
     *  <li>stopped</li>
     *  <li>endOfMedia</li>
     *  <li>closed</li>
     *  <li>error</li>
     * </ul>
     * @param p Reproductor
     * @param event Evento ocurrido
     * @param eventData Datos del evento
     */
    public final synchronized void playerUpdate(Player p, String event, Object eventData) 
    {
        try
        {
            // Any of these events from the current sound's player clears playing; those of a player
            // already stopped or evicted arrive late and are ignored. A play deferred by
            // startSound then runs here, on the thread that delivers the event.
            if ((event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA || event == PlayerListener.CLOSED || event == PlayerListener.ERROR)
                && p == players[multiPlayer ? currentSlot : currentSound])
            {
                playing = false;
                if (pendingPlay)
                {
                    pendingPlay = false;
                    run();
                }
            }
        }
        catch (Exception ex) {}
    }

}
